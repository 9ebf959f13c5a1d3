/*
 * Plugin entry point. On attach it registers the video platform-view factory, builds the shared
 * channel handler and native SDK object in PluginHolder, and hands PluginHolder the engine's
 * texture registry. On detach it stops the command channel.
 */
package app.plugin;

import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class DevicelookPlugin implements FlutterPlugin {

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        //获取messenger，用于注册platformview和方法通道
        BinaryMessenger messenger = binding.getBinaryMessenger();
        // The view type string must match the one Dart asks for. The factory is given no prebuilt
        // view, and every view it creates is stored in PluginHolder.
        binding.getFlutterEngine().getPlatformViewsController().getRegistry().registerViewFactory("plugins.flutter.io/videoview",new VideoViewFactory(messenger,null));
        //初始化 PluginHolder 的通道和原生SDK
        PluginHolder.getInstance().initPlugin(messenger);
        //获取纹理更新器
        PluginHolder.getInstance().textureRegistry = binding.getTextureRegistry();

        Log.i("java","com.caltalia.shop.smartshopmanagerapp.PlugindevicelookPlugin::onAttachedToEngine");
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        PluginHolder.getInstance().releasePlugin();
        Log.i("java","com.caltalia.shop.smartshopmanagerapp.PlugindevicelookPlugin::onDetachedFromEngine");
    }
}
