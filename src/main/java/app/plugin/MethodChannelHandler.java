/*
 * Carries commands from Dart to the native SDK and results back. onMethodCall receives every
 * command on the call channel, reads its arguments, calls PluginHolder's NativeMan or video-view
 * helpers, and replies at once. The send and notify methods push later data to Dart on the login,
 * device, camera, search-file and download channels. Most payloads are JSON text assembled by
 * string concatenation, many wrapped with the id passed by the caller. PluginHolder.initPlugin
 * builds the handler, and release stops further commands.
 */
package app.plugin;

import android.os.Build;
import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.text.ParseException;

public class MethodChannelHandler implements MethodChannel.MethodCallHandler {
    private final MethodChannel methodChannel;//接收命令
    /**
     * Only methodChannel gets a handler; this channel and the four below are used solely to push
     * data from Java to Dart.
     */
    private final MethodChannel loginChannel;//发送登录结果
    private final MethodChannel deviceChannel;//发送设备组织树，商户列表，布防结果，用户列表
    private final MethodChannel cameraChannel;//获取监控点列表
    private final MethodChannel searchFileChannel;//搜索文件结果
    private final MethodChannel downloadChannel;//下载状态

    /**
     * Channel names must match those Dart opens. The handler is attached at once, so commands can
     * arrive as soon as the constructor finishes.
     */
    public MethodChannelHandler(BinaryMessenger messenger)
    {
        methodChannel =  new MethodChannel(messenger,"plugins.flutter.io/call");
        methodChannel.setMethodCallHandler(this);
        loginChannel = new MethodChannel(messenger,"plugins.flutter.io/login");
        deviceChannel = new MethodChannel(messenger,"plugins.flutter.io/device");
        cameraChannel = new MethodChannel(messenger,"plugins.flutter.io/camera");
        searchFileChannel =  new MethodChannel(messenger,"plugins.flutter.io/searchfile");
        downloadChannel =  new MethodChannel(messenger,"plugins.flutter.io/downloadrecording");
    }

    /**
     * Clearing the handler on the call channel stops further commands from reaching onMethodCall;
     * the other channels never had a handler to clear.
     */
    void release() {
        methodChannel.setMethodCallHandler(null);
    }

    //当安卓接收到这个方法名的调用时，将回调这个方法
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Log.i("java","onMethodCall methodCall:" + call.method);
        // Each call is answered exactly once. Cases that reply themselves return, cases that break
        // fall to the single reply after the switch, and unknown method names get notImplemented.
        // Arguments are taken with unchecked casts, so an absent int or boolean key unboxes null
        // and throws NullPointerException, and a value of the wrong Dart type throws
        // ClassCastException.
        switch (call.method)
        {
            case "login":{
                String ip = call.argument("ip");
                String api = call.argument("api");
                int port = call.argument("port");
                String username = call.argument("username");
                String password = call.argument("password");
                boolean isP2p = call.argument("isp2p");
                String deviceId = call.argument("deviceid");
                int mode = call.argument("mode");
                // picture_path is stored before Login runs, so it is set even when Login throws.
                // Only exceptions from Login itself become a login error, not those from reading
                // the arguments above.
                PluginHolder.getInstance().picturePath = call.argument("picture_path");
                try {
                    int res = PluginHolder.getInstance().nativeMan.Login(ip,api,port,username,password,isP2p,deviceId,mode);
                    // The status is widened to long before sending; several replies below do the
                    // same while others send an int.
                    result.success((long) res);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.error("login", e.toString(), null);
                }
                return;}
            case "logout":
                PluginHolder.getInstance().nativeMan.Logout();
                break;
            case "settoken":{
                String ip = call.argument("ip");
                int port = call.argument("port");
                String token= call.argument("token");
                // SetToken returns nothing to Dart; the call replies 0.
                PluginHolder.getInstance().nativeMan.SetToken(ip, port, token);
                break;}
            case "getshopsalarmstatus":{
                // The key is spelled affilicateid here and in getshoplist, and Dart must send that
                // spelling.
                int affiliateId = call.argument("affilicateid");
                int id = call.argument("id");
                PluginHolder.getInstance().nativeMan.GetShopsAlarmStatus(affiliateId, id);
                break;}
            case "getshopsalarmstatus_v2":{
                // Unlike the case above, the shops are given as one string of ids rather than an
                // affiliate id.
                String shopIdList = call.argument("shop_ids");
                int id = call.argument("id");
                PluginHolder.getInstance().nativeMan.GetShopsAlarmStatus_V2(shopIdList, id);
                break;}
            case "armingset":{
                int shopId = call.argument("shopid");
                int id = call.argument("id");
                // armingset and armingremove call the same ArmingDo and differ only in the flag,
                // true to set and false to remove; the Integer it returns is the reply.
                Integer ret = PluginHolder.getInstance().nativeMan.ArmingDo(shopId, true, id);
                result.success(ret);
                return;}
            case "armingremove":{
                int shopId = call.argument("shopid");
                int id = call.argument("id");
                Integer ret = PluginHolder.getInstance().nativeMan.ArmingDo(shopId, false, id);
                result.success(ret);
                return;}
            case "getarminghistory":{
                int shopId = call.argument("shopid");
                int page = call.argument("type");
                int pageSize = call.argument("pageindex");
                int id = call.argument("id");
                Integer ret = PluginHolder.getInstance().nativeMan.GetShopArmingHistory(shopId, page, pageSize, id);
                result.success(ret);
                return;}
            case "getshoplist":{
                int affilicateId = call.argument("affilicateid");
                int id = call.argument("id");
                PluginHolder.getInstance().nativeMan.GetShopList(affilicateId, id);
                break;}
            case "getchannellist":{
                int shopId = call.argument("shopid");
                int id = call.argument("id");
                PluginHolder.getInstance().nativeMan.GetChannelList(shopId, id);
                break;}

            case "useradd":{
                int shopId = call.argument("shopid");
                int userId = call.argument("userid");
                int id = call.argument("id");
                boolean isAdmin = call.argument("isadmin");
                String tel = call.argument("tel");
                String name = call.argument("name");
                int ret = PluginHolder.getInstance().nativeMan.AddUser(shopId, userId, isAdmin, tel, name, id);
                result.success(ret);
                return;}
            case "userdel":{
                int shopId = call.argument("shopid");
                int userId = call.argument("userid");
                int id = call.argument("id");
                int ret = PluginHolder.getInstance().nativeMan.DelUser(shopId, userId, id);
                result.success(ret);
                return;}
            case "userlistget":{
                int shopId = call.argument("shopid");
                int page = call.argument("pageindex");
                int pageSize = call.argument("id");
                int ret = PluginHolder.getInstance().nativeMan.GetUserList(shopId, page, pageSize);
                result.success(ret);
                return;}
            case "refreshcamerapage":{
                // The refresh is posted to the main looper, so it runs on the main thread after
                // this call has replied 0, and the channel's invokeMethod is meant to run on that
                // thread. It goes through PluginHolder's current channelHandler.
                android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PluginHolder.getInstance().channelHandler.refreshCameraPage();
                    }
                };
                mainHandler.post(myRunnable);
            } break;
            case "getjpushkey":{
                String jpushId = PluginHolder.getInstance().nativeMan.GetJPushKey();
                result.success(jpushId);
            } return;
            case "modifypassword":{
                String oldPass = call.argument("password_old");
                String newPass = call.argument("password_new");
                Log.i("java","onMethodCall modifypassword");
                // The native result is a string code, sent unchanged as the reply.
                String resultCode = PluginHolder.getInstance().nativeMan.ModifyPassword(oldPass, newPass);
                result.success(resultCode);
            } return;
            case "weixinunbind":
            {
                String resultCode = PluginHolder.getInstance().nativeMan.WeixinUnbind();
                result.success(resultCode);
            } return;
            case "downloadrecording":{
                String timeStart = call.argument("timefilestart");
                String timeEnd = call.argument("timefileend");
                String path = call.argument("downloadpath");
                String filename = call.argument("filename");
                try {
                    PluginHolder.getInstance().nativeMan.DownloadRecording(timeStart,timeEnd,path,filename);
                } catch (ParseException e) {
                    e.printStackTrace();
                    result.error("downloadrecording", e.toString(), null);
                    return;
                }
            } break;
            case "stopdownload":{
                PluginHolder.getInstance().nativeMan.StopDownload();
            } break;
            case "getrecorddays":{
                String timeStart = call.argument("timestart");
                String timeEnd = call.argument("timeend");
                int ret = PluginHolder.getInstance().nativeMan.GetRecordDays(timeStart, timeEnd);
                result.success((long) ret);
            } return;
            case "searchfile":{
                String timeStart = call.argument("timestart");
                String timeEnd = call.argument("timeend");
                int recordType = call.argument("record_type");
                int ret = PluginHolder.getInstance().nativeMan.SearchFile(timeStart, timeEnd, 0xff);
                result.success((long) ret);
            }return;
            case "backplay":{
                String timeFileStart = call.argument("timefilestart");
                String timeStart = call.argument("timestart");
                String timeEnd = call.argument("timeend");
                int ret = PluginHolder.getInstance().nativeMan.BackPlay(timeFileStart,timeStart,timeEnd);
                result.success((long) ret);
            }return;
            case "backstop":{
                PluginHolder.getInstance().nativeMan.BackStop();
            }break;
            case "snapshot":{
                int success = PluginHolder.getInstance().nativeMan.Snapshot();
                result.success((long) success);
            }return;
            case "realplay":{
                int res = PluginHolder.getInstance().nativeMan.RealPlay();
                // Any non-negative result maps to 0 and any negative one to -1: a result of 3
                // replies 0, and a result of -5 replies -1.
                result.success(res >= 0 ? 0L : -1L);
            }return;
            case "realstop":{
                PluginHolder.getInstance().nativeMan.RealStop();
            }break;
            case "switchstream":{
                boolean isMain = call.argument("ismain");
                PluginHolder.getInstance().nativeMan.SwitchStream(isMain);
            }break;
            case "setconfig":{
                boolean isP2p = call.argument("isp2p");
                PluginHolder.getInstance().nativeMan.SetConfig(isP2p);
            }break;
            case "initaudio":{
                PluginHolder.getInstance().nativeMan.InitAudio();
            }break;
            case "speekstart":{
                int res = PluginHolder.getInstance().nativeMan.SpeakStart();
                result.success(res);
            }return;
            case "speekstop":{
                // An exception from SpeakStop is only printed, and the call still replies 0.
                try {
                    PluginHolder.getInstance().nativeMan.SpeakStop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }break;
            case "yuntaimovestep":{
                int direction = call.argument("direction");
                PluginHolder.getInstance().nativeMan.YuntaiMoveStep(direction);
            }break;
            case "createtexture":{
                //创建纹理，返回纹理id
                long textureId = PluginHolder.getInstance().createTexture();
                // The long id names the SurfaceTexture entry that PluginHolder keeps until
                // disposetexture releases it.
                result.success(textureId);
            }return;
            // Releases the textures made by createtexture; the caller gets 0.
            case "disposetexture":{
                PluginHolder.getInstance().disposeTextures();
            }break;
            case "playorpause":{
                boolean ispause = call.argument("ispause");
                PluginHolder.getInstance().nativeMan.PlayOrPause(ispause);
            }break;
            case "screenfullexit":{
            }break;
            case "listenstart":{
                PluginHolder.getInstance().nativeMan.ListenStart();
            }break;
           case "listenstop":{
                PluginHolder.getInstance().nativeMan.ListenStop();
            }break;
            case "playerwndsize":{
                int width = call.argument("width");
                int height = call.argument("height");
                boolean isfull = call.argument("isfull");
            }break;
            case "playviewadjust":{
                int type = call.argument("type");
                // type 1 zooms around a focal point, 2 pans by an offset and 3 resets the view;
                // any other type does nothing and still replies 0. scale must arrive as a Dart
                // double, so an integer value fails the cast. Each branch is skipped inside
                // PluginHolder while no video view exists.
                if (type == 1) {
                    double scale = call.argument("scale");
                    int focalX = call.argument("focal_x");
                    int focalY = call.argument("focal_y");
                    PluginHolder.getInstance().scalePlayerView(scale, focalX, focalY);
                } else if (type == 2) {
                    int moveX = call.argument("move_x");
                    int moveY = call.argument("move_y");
                    PluginHolder.getInstance().movePlayerView(moveX, moveY);
                } else if (type == 3) {
                    PluginHolder.getInstance().resetPlayerView();
                }
            }break;
            case "getaffilicatetree":{
                int id = call.argument("id");
                PluginHolder.getInstance().nativeMan.GetAffiliateTree(id);
            }break;
            case "outcamera":{
                PluginHolder.getInstance().nativeMan.DeinitCamera();
            }break;
            case "incamera": {
                // Keys and parameters differ: uuid feeds serialNo, channel_id feeds channelIndex
                // and type feeds sdkType.
                String serialNo = call.argument("uuid");
                int channelIndex = call.argument("channel_id");
                String userName = call.argument("username");
                String password = call.argument("password");
                int sdkType = call.argument("type");
                PluginHolder.getInstance().nativeMan.InitCamera(serialNo, channelIndex, userName, password, sdkType);
            }break;
            case "getPlatformVersion":{//获取插件版本
                // A fixed string, not read from any build setting.
                result.success( "v2.0" );
            }return;
            case "getAndroidSdkVersion":{//获取安卓sdk版本
                int sdkInt = Build.VERSION.SDK_INT;
                Log.i("java","android sdk int:" + sdkInt);
                result.success(sdkInt);
            }return;
            default:
                result.notImplemented();
                return;
        }
        //没有返回值的命令统一返回0
        result.success(0);
    }

    public void sendUserList(String jsonData,int id)
    {
        // An empty payload is replaced by "{}" so the wrapped JSON stays well formed; jsonData
        // must not be null or isEmpty throws. Every send method wraps the data as
        // {"result":...,"id":id} so Dart can match the reply to its request id.
        if(jsonData.isEmpty())
            jsonData = "{}";
        Log.i("java","methodChannel device getUserlist:"+jsonData);
        // jsonData is spliced in raw, so it must already be valid JSON text; for example, jsonData
        // [] with id 7 sends {"result":[], "id":7} as getUserlist on the device channel.
        String customData = "{\"result\":" + jsonData +", \"id\":"+id+"}";
        deviceChannel.invokeMethod("getUserlist",customData,null);
    }

    /**
     * Same wrapping as sendUserList, but delivered on the camera channel as getChannelist.
     */
    public void sendChannelList(String jsonData,int id)
    {
        if(jsonData.isEmpty())
            jsonData = "{}";
        Log.i("java","methodChannel device getChannelist:"+jsonData);
        String customData = "{\"result\":" + jsonData +", \"id\":"+id+"}";
        cameraChannel.invokeMethod("getChannelist",customData,null);
    }

    public void sendLoginResult(int result,String errMsg)
    {
        // errMsg is quoted and escaped as a JSON string. The key "resaon" is spelled as it is and
        // Dart must read it under that name.
        String customData = "{\"result\":" + result +", \"resaon\":"+org.json.JSONObject.quote(errMsg)+"}";
        // For example, result -1 and errMsg bad "pw" give {"result":-1, "resaon":"bad \"pw\""},
        // with the inner quotes escaped by quote.
        Log.i("java","methodChannel login getLoginResult:"+customData);
        loginChannel.invokeMethod("getLoginResult",customData,null);
    }

    /**
     * Same wrapping as sendUserList, sent on the device channel as getAffiliateTree.
     */
    public void sendAffiliateTree(String jsonData,int id)
    {
        if(jsonData.isEmpty())
            jsonData = "{}";
        Log.i("java","methodChannel device getAffiliateTree:"+jsonData);
        String customData = "{\"result\":" + jsonData +", \"id\":"+id+"}";
        deviceChannel.invokeMethod("getAffiliateTree",customData,null);
    }

    /**
     * Sends the raw int, not JSON, as isP2p on the search-file channel.
     */
    public void sendP2pStatus(int isp2p)
    {
        searchFileChannel.invokeMethod("isP2p",isp2p,null);
    }

    /**
     * Same wrapping as sendUserList, sent on the device channel as getShopList.
     */
    public void sendShopList(String jsonData,int id)
    {
        if(jsonData.isEmpty())
            jsonData = "{}";
        Log.i("java","methodChannel device getShopList:"+jsonData);
        String customData = "{\"result\":" + jsonData +", \"id\":"+id+"}";
        deviceChannel.invokeMethod("getShopList",customData,null);
    }

    public void sendShopsAlarm(String jsonData,int id)
    {
        if(jsonData.isEmpty())
            jsonData = "{}";
        // Only the method name is logged here, not the payload.
        Log.i("java","methodChannel device getshopsalarm");
        String customData = "{\"result\":" + jsonData +", \"id\":"+id+"}";
        deviceChannel.invokeMethod("getshopsalarm",customData,null);
    }

    public void sendShopArming(int result,int id)
    {
        Log.i("java","methodChannel device ShopArming:"+result);
        // Uses the key status rather than result: result 1 with id 3 sends {"status":1, "id":3} as
        // defendresult.
        String customData = "{\"status\":" + result +", \"id\":"+id+"}";
        deviceChannel.invokeMethod("defendresult",customData,null);
    }

    /**
     * Same wrapping as sendUserList, sent on the device channel as getshoparminghistory.
     */
    public void sendShopArmingHistory(String jsonData,int id)
    {
        if(jsonData.isEmpty())
            jsonData = "{}";
        Log.i("java","methodChannel device ShopArmingHistory:"+jsonData);
        String customData = "{\"result\":" + jsonData +", \"id\":"+id+"}";
        deviceChannel.invokeMethod("getshoparminghistory",customData,null);
    }

    public void sendUserStatus(int result,String jsonData,int id)
    {
        Log.i("java","methodChannel device user status:"+result);
        // Unlike the list senders, a null jsonData is also accepted and replaced by {}. The
        // payload carries three keys, so result 0, empty data and id 2 give {"result":{},
        // "status":0, "id":2}.
        if(jsonData == null || jsonData.isEmpty())
            jsonData = "{}";
        String customData = "{\"result\":" + jsonData +", \"status\":" + result +", \"id\":"+id+"}";
        deviceChannel.invokeMethod("userresult",customData,null);
    }

    /**
     * Builds the same payload and uses the same method name, userresult, as sendUserStatus.
     */
    public void sendUserDelStatus(int result,String jsonData,int id)
    {
        Log.i("java","methodChannel device user status:"+result);
        if(jsonData == null || jsonData.isEmpty())
            jsonData = "{}";
        String customData = "{\"result\":" + jsonData +", \"status\":" + result +", \"id\":"+id+"}";
        deviceChannel.invokeMethod("userresult",customData,null);
    }

    /**
     * The string is passed through without wrapping, id or empty check, unlike the device-channel
     * senders.
     */
    public void sendRecordDays(String jsonData)
    {
        Log.i("java","methodChannel get record days:"+jsonData);
        searchFileChannel.invokeMethod("getRecordDays",jsonData ,null);
    }
    
    /**
     * Same pass-through as sendRecordDays, sent as searchFile.
     */
    public void sendSearchFileResult(String jsonData)
    {
        Log.i("java","methodChannel file searchFile:"+jsonData);
        searchFileChannel.invokeMethod("searchFile",jsonData ,null);
    }

    /**
     * Carries no arguments; onMethodCall's refreshcamerapage case calls this on the main thread.
     */
    public void refreshCameraPage()
    {
        cameraChannel.invokeMethod("refreshcamerapage", null,null);
    }

    /**
     * The timestamp goes out as a plain int, not JSON, as playTime on the search-file channel.
     */
    public void sendPlayTime(int timestamp)
    {
        searchFileChannel.invokeMethod("playTime",timestamp,null);
    }

    /**
     * The status goes out as a plain int under the method name status.
     */
    public void sendConnectStatus(int status)
    {
        Log.i("java","methodChannel connect status:"+status);
        searchFileChannel.invokeMethod("status",status,null);
    }

    /**
     * Worked example: status 2, progress 50 and savePath /sd/a.mp4 send {"state":2, "percent":50,
     * "path":"/sd/a.mp4"} as downloadstate on the download channel.
     */
    public void notifyDownloadState(int status,int progress,String savePath)
    {
        String customData = "{\"state\":" + status +", \"percent\":"+progress+", \"path\":\""+savePath+"\"}";
        downloadChannel.invokeMethod("downloadstate",customData,null);
    }
}
