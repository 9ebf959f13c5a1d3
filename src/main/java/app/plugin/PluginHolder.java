/*
 * A single shared instance ties the plugin's classes together. DevicelookPlugin fills it on
 * attach, MethodChannelHandler reaches nativeMan, the channel handler and the player helpers
 * through it, and VideoViewFactory stores the newest video view in videoView. Frame, pan, zoom and
 * reset requests go to that view and are skipped while it is null. It also holds texture entries
 * until disposeTextures releases them.
 */
package app.plugin;

import android.util.Log;

import com.caltalia.shop.smartshopmanagerapp.nativesdk.NativeMan;

import io.flutter.plugin.common.BinaryMessenger;

import io.flutter.view.TextureRegistry;

import java.util.ArrayList;
import java.util.List;

import video.SurfaceListener;

/**
 * 插件类单例模式
 */
public class PluginHolder {
    //methodChannel类，用于发送命令和数据
    public MethodChannelHandler channelHandler = null;
    //原生SDK接口
    public NativeMan nativeMan = null;
    //纹理更新器类，用于向纹理注册表里更新纹理数据，flutter就可以获取到数据显示到画面上了
    public TextureRegistry textureRegistry = null;
    //图片保存路径
    public String picturePath = null;
    //视频展示界面的类，用于接收数据，然后发送数据更新纹理
    public SurfaceListener videoView = null;
    public SurfaceListener backupVideoView = null;
    // The textures that createtexture made, released by disposetexture
    private final List<TextureRegistry.SurfaceTextureEntry> textures = new ArrayList<>();

    private PluginHolder(){}
    private static PluginHolder instance = null;
    /**
     * Created lazily on the first call; later calls return the same object.
     */
    public static PluginHolder getInstance()
    {
        if(instance == null)
            instance = new PluginHolder();
        return instance;
    }

    /**
     *  创建纹理，返回纹理id
     * @return 纹理id
     */
    public long createTexture()
    {
        // textureRegistry must have been set by DevicelookPlugin.onAttachedToEngine, or this
        // throws NullPointerException.
        TextureRegistry.SurfaceTextureEntry entry = textureRegistry.createSurfaceTexture();
        // The entry is kept until disposeTextures releases it; only the id is passed back to Dart.
        textures.add(entry);
        Log.i("java","CreateTexture return:"+entry.id());
        return entry.id();
    }

    public void disposeTextures()
    {
        // Releases every entry created so far and empties the list; with none created it does
        // nothing.
        for (TextureRegistry.SurfaceTextureEntry entry : textures)
            entry.release();
        textures.clear();
    }

    public void setViewSize(int width,int height)
    {
        if(videoView != null)
            videoView.resize(width,height);
    }

    public void releasePlugin()
    {
        if(channelHandler != null)
        {
            channelHandler.release();
            channelHandler = null;
        }
    }

    public void pushFrame(byte[] data)
    {
        // Frames are dropped while no video view exists.
        if(videoView != null)
            videoView.updateFrame(data);
    }

    public void movePlayerView(int x, int y) {
        if (videoView == null) {
            return;
        }
        videoView.transformer.pan(x, y);
    }

    public void resetPlayerView() {
        if (videoView == null) {
            return;
        }
        videoView.transformer.resetView();
    }

    public void scalePlayerView(double scale, int fx, int fy) {
        if (videoView == null) {
            return;
        }
        videoView.transformer.zoom(scale, fx, fy);
    }

    public void initPlugin(BinaryMessenger messenger)
    {
        // Each call replaces the handler and NativeMan with new ones; the handler registers itself
        // on the call channel in its constructor.
        channelHandler = new MethodChannelHandler(messenger);
        nativeMan = new NativeMan();
    }
}
