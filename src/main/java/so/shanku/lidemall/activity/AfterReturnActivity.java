/*
 * Hosts the return-request web page for one order and links it to native image upload. onCreate
 * reads the order number, builds the page address with the user id, and loads it. The
 * WebViewClient intercepts every navigation: an upload link stores its id and opens a
 * choose-source dialog, a product link opens MyProductInfoActivity, a back link finishes the
 * activity, and any other address loads in the same view. An image from the camera or the album
 * goes through the system crop intent and returns as a bitmap. That bitmap is PNG-encoded to
 * Base64 and posted to UpdateUserPic, and on success the returned picture address and the stored
 * upload id are passed to the page's UpImg script.
 */
package so.shanku.lidemall.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.MainActivity;
import so.shanku.lidemall.MyActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.util.MyLog;
import so.shanku.lidemall.util.getdata.GetDataQueue;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.lidemall.util.getdata.ShowGetDataError;
import so.shanku.lidemall.util.getdata.Util;
import so.shanku.lidemall.view.CropImage;
import so.shanku.lidemall.view.WihteRoundCornersDialog;

/**
 * 申请退货  Activity
 */

public class AfterReturnActivity extends MyActivity {
    /**
     * Filled from the "msg1" extra in onCreate and appended to the page address by setUrl.
     */
    private String OrderNum = "";
    @ViewInject(id = R.id.webView)private WebView webView;
    private AfterReturnActivity mContext;
    /** 用于接受JS传递的信息*/
    private String url,UploadId,PicUrl,productId;
    private File image;
    /**
     * Set in doCamera. When the camera returns, this is preferred over the result intent's data,
     * because the capture was written to this file.
     */
    private Uri fromFile;
    /**
     * Request codes that onActivityResult uses to tell the album, camera and crop results apart.
     */
    private static final int RESULT_ALBUM = 0;
    private static final int RESULT_CAMERA = 1;
    private static final int CROP_PICTURE = 2;
    private WihteRoundCornersDialog.DialogCallBack callBackdialog = new WihteRoundCornersDialog.DialogCallBack() {
        @Override
        public void bttonclick(int index) {
        }

        @Override
        public void bttonclick(int index, int what) {
            // Index 1 takes a photo and index 2 opens the album, matching the button order set in
            // shouldOverrideUrlLoading. Index 3 only closes the dialog. The dismiss after the
            // switch runs in every case.
            switch (index) {
                case 1:
                    getPhoto(1);
                    builder.dismiss();
                    break;
                case 2:
                    getPhoto(2);
                    builder.dismiss();
                    break;
                case 3:
                    builder.dismiss();
                    break;
            }
            builder.dismiss();
        }
    };
    private WihteRoundCornersDialog builder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_return);
        OrderNum=getIntent().getStringExtra("msg1");
        mContext = this;
        initWebView();
        setUrl();
        loadingToast.show();
        // The loading toast shown just before this is dismissed in onPageFinished.
        webView.loadUrl(url);
        initPageViewListener();
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes long presses so they go no further.
                return true;
            }
        });
    }
    /**
     * 初始化WebView设置
     */
    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(true);
    }
    /**
     * 对系统“返回”键进行监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // A repeat count of 0 lets only the first press act. Web history is walked back before the
        // activity closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    /**
     * 加载页面（加监听保证全页面加载）
     */
    protected void initPageViewListener() {
        // The page client is set after the first loadUrl call in onCreate.
        webView.setWebViewClient(new WebViewClient() {
            // 页面加载完成的回调
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingToast.dismiss();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MyLog.logMessage("售后拦截到的地址是---------->", url);
                String upImageTemp = "http://mall-api.example/Id=";
                // The text after the prefix becomes the upload id. For example, the prefix
                // followed by "7" gives "7".
                if (url.indexOf(upImageTemp) > -1) {
                    //Id=
                    UploadId=url.substring(upImageTemp.length(), url.length());
                    builder = new WihteRoundCornersDialog(mContext, R.style.MyDialogStyle, 3, callBackdialog, 1);
                    builder.setMessagetext("请选择上传方式");
                    builder.setButtonText("拍照", "从相册选择", "取消 ");
                    builder.show();
                }else {
                    String productInfoTemp = "http://mall-api.example/AfterSales/jumpToProductDetail=";
                    if (url.indexOf(productInfoTemp) > -1) {
                        productId=url.substring(productInfoTemp.length(), url.length());
                        Intent intent = new Intent(AfterReturnActivity.this,MyProductInfoActivity.class);
                        intent.putExtra("msg2", productId);
                        startActivity(intent);
                    } else {
                        String backTemp = "http://mall-api.example/AfterSales/back";
                        if (url.indexOf(backTemp) > -1) {
                            finish();
                        } else {
                            // The bridge-loaded address is swallowed. Every other address loads in
                            // this same view. Every branch returns true, so the WebView never
                            // navigates on its own.
                            if (url.contains("wvjbscheme://__BRIDGE_LOADED__")) {
                                return true;
                            } else {
                                view.loadUrl(url);
                            }

                        }
                    }
                }
                return true;
            }
        });
    }
    private void getPhoto(int Flag) {
        switch (Flag) {
            case 1:// 拍照
                // From API 23 (M) the camera permission is checked at runtime. If it is missing,
                // the request goes through MainActivity, and doCamera runs from
                // callBacktPermissions.success. A refusal does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] perms = {Manifest.permission.CAMERA};
                    if (Util.hasPermissions(this, perms)) {
                        doCamera();
                        return;
                    } else {
                        getMyApplication().getMain().getPermissions(perms, callBacktPermissions);
                    }
                } else {
                    doCamera();
                }
                break;
            case 2:// 从相册选择
                doAlbum();
                break;
            default:
                break;
        }
    }
    // 处理 6.0 的对应权限
    MainActivity.CallBacktPermissions callBacktPermissions =new MainActivity.CallBacktPermissions() {
        @Override
        public void success() {
            doCamera();
        }

        @Override
        public void fail() {

        }
    };
    // 处理相册操作
    private void doAlbum() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, RESULT_ALBUM);
    }
    private void doCamera() {// 处理相机操作
        // 判断sd卡状态是否可用
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 激活相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // 指定图片存放位置，指定文件名
            File dir = Environment.getExternalStorageDirectory();
            // The file sits in the external storage root, named by the current time in
            // yyyyMMdd_HHmmss form plus ".jpg".
            File file = new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
            fromFile = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fromFile);
            startActivityForResult(intent, RESULT_CAMERA);
        } else {
            toast.showToast("请确认已经插入SD卡");
        }
    }
    /**
     * Builds a gallery pick that asks for a 1:1 crop at 200 by 200, returned as data in the result
     * extras.
     */
    public static Intent getImageClipIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200); // 输出图片大小
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        return intent;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. Album and camera results both go to startPhotoZoom,
        // and only CROP_PICTURE leads to an upload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_ALBUM:
                    if (data != null) {
                        startPhotoZoom(data.getData());
                    }
                    break;
                case RESULT_CAMERA:
                    if (fromFile != null) {
                        startPhotoZoom(fromFile);
                    } else if (data != null) {
                        startPhotoZoom(data.getData());
                    }
                    break;
                case CROP_PICTURE:
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            // The cropped image is in the "data" extra because startPhotoZoom sets
                            // return-data. With no bitmap, handling ends without an upload.
                            Bitmap bitmap = data.getParcelableExtra("data");
                            if (bitmap == null) {
                                break;
                            }
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality value 100 is ignored.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            byte[] buffer = baos.toByteArray();
                            // Base64.DEFAULT wraps the output with line breaks, and this text is
                            // sent as-is as headerPicContent.
                            String uploadBuffer = new String(Base64.encode(buffer, Base64.DEFAULT));
                            String fileType = "png";
                            upLoadPic(uploadBuffer, fileType);
                        }
                    }
                    break;
            }
        }
    }
    public void startPhotoZoom(Uri uri) {
        // Asks for a 1:1 crop at 150 by 150, returned as a bitmap, and tags the result
        // CROP_PICTURE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150); // 输出图片大小
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP_PICTURE);
    }
    private void upLoadPic(String fileText, String fileType) {
        loadingToast.show();
        // Sent as plain parameters rather than JSON. Params_key names the parameter that carries
        // the data.
        Map<String, Object> params2 = new HashMap<>();
        params2.put("Params_key", "data");
        params2.put("userName", LoginUtil.getUserName(this));
        params2.put("headerPicContent", fileText);
        params2.put("headerPicType", fileType);
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/UpdateUserPic");
        queue.setParamsNoJson(params2);
        queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
            @Override
            public void onLoaded(GetServicesDataQueue entity) {
                // Three checks must pass before the page is updated: isOk (the request completed),
                // ShowGetDataError's check on the info, and a Code of "0". The first row of Info
                // then supplies the picture address. The toast is dismissed on every path.
                if (entity.isOk()) {
                    if (ShowGetDataError.isOkAndCodeIsNot1(AfterReturnActivity.this, entity.getInfo())) {
                        String Code = JsonParseHelper.getAttribute(entity.getInfo(), new String[]{"Code"});
                        if ("0".equals(Code)) {
                            List<JsonMap<String, Object>> listData = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
                            PicUrl=listData.get(0).getStringNoNull("headerPicContent");
                            // Both values pass through jsEscape so that a quote or backslash
                            // cannot close the single-quoted script literals early.
                            webView.loadUrl("javascript:UpImg('"+jsEscape(PicUrl)+"','"+jsEscape(UploadId)+"')");
                        }
                    }
                } else {
                    ShowGetDataError.showNetError(AfterReturnActivity.this);
                }
                loadingToast.dismiss();
            }
        });
        getDataUtil.getData(queue);
    }
    /**
     * 转义用于JS单引号字符串中的值
     */
    private static String jsEscape(String value) {
        // A null value is returned unchanged, and string concatenation then writes it as the text
        // null.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again. For example, a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
    /**
     * 截图图片
     */
    protected void doCropPhoto(File f) {
        try {
            // 启动裁剪功能
            Intent intent = CropImage.getCropImageIntent(Uri.fromFile(f));
            // onActivityResult has no case for request code 4, so this crop's result is not
            // handled there.
            startActivityForResult(intent, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void setUrl() {
        // Must run after OrderNum is read in onCreate. Otherwise the order number would be empty.
        url = "http://mall-api.example/AfterSales/RequestReturn?" + "UId=" + LoginUtil.getUserId(this) + "&OrderNum=" + OrderNum;
        MyLog.logMessage("申请退货的地址是",url);

    }
}
