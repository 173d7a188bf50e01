/*
 * Hosts the after-sales web page in a WebView and turns special link URLs into native actions.
 * Every link the page opens is inspected: an image-upload link starts a photo pick or capture, a
 * product link opens the product screen, a back link closes the screen, and other links load in
 * place. A chosen photo is cropped by the system to 150×150 and sent as Base64 PNG to the server.
 * The returned picture URL, together with the id taken from the upload link, is passed back into
 * the page through a JavaScript call. UploadId is the shared state that links the intercepted
 * upload link to that later callback.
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

public class CustomerServiceActivity extends MyActivity {
    @ViewInject(id = R.id.webView)
    private WebView webView;
    private String url;

    private Uri fromFile;
    private static final int RESULT_ALBUM = 0x000000; // 系统相册
    private static final int RESULT_CAMERA = 0x000001; // 调用照相机
    private static final int CROP_PICTURE = 2; // 结果
    private File image;
    private WihteRoundCornersDialog builder;
    private CustomerServiceActivity mContext;
    /**
     * Text after the upload prefix in the last intercepted upload link; echoed back to the page
     * when the upload finishes.
     */
    private String UploadId;
    private String PicUrl;
    private String productId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        mContext = this;
        initWebView();
        setUrl();
        // Dismissed in onPageFinished, so it covers the first page load and any later loads.
        loadingToast.show();
        webView.loadUrl(url);
        initPageViewListener();
        // Returning true consumes every long press, so the WebView's default long-press handling
        // never runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    private void initWebView() {
        // JavaScript must stay enabled, because the upload result is delivered by running the
        // page's UpImg function.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Back steps through the WebView history first and closes the screen only when there is
        // none left. Repeated back events go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    //监听处理
    protected void initPageViewListener() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingToast.dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MyLog.logMessage("售后拦截到的地址是---------->", url);
                String upImageTemp = "http://shopapi.example-mall.example/Id=";//图片上传地址
                // The prefix is matched anywhere in the URL, and the id is everything after the
                // prefix's length. For example, the prefix followed by "57" gives UploadId "57".
                if (url.indexOf(upImageTemp) > -1) {
                    UploadId = url.substring(upImageTemp.length(), url.length());
                    //弹出选择框
                    builder = new WihteRoundCornersDialog(mContext, R.style.MyDialogStyle, 3, callBackdialog, 1);
                    builder.setMessagetext("请选择上传方式");
                    builder.setButtonText("拍照", "从相册选择", "取消 ");
                    builder.show();
                } else {//跳转到商品详情
                    String productInfoTemp = "http://shopapi.example-mall.example/AfterSales/jumpToProductDetail=";
                    if (url.indexOf(productInfoTemp) > -1) {
                        // Everything after the product prefix becomes the id passed to the detail
                        // screen as the "msg2" extra.
                        productId = url.substring(productInfoTemp.length(), url.length());
                        Intent intent = new Intent(CustomerServiceActivity.this, MyProductInfoActivity.class);
                        intent.putExtra("msg2", productId);
                        startActivity(intent);
                    } else {
                        String backTemp = "http://shopapi.example-mall.example/AfterSales/back";
                        if (url.indexOf(backTemp) > -1) {//退出
                            finish();
                        } else if (!url.contains("wvjbscheme://__BRIDGE_LOADED__")) {
                            view.loadUrl(url);
                        }
                    }
                }
                return true;
            }
        });
    }

    private WihteRoundCornersDialog.DialogCallBack  callBackdialog  = new WihteRoundCornersDialog.DialogCallBack() {
        @Override
        public void bttonclick(int index, int what) {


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
            // Dismisses the dialog in every case, including indexes with no case of their own.
            builder.dismiss();
        }


        @Override
        public void bttonclick(int index) {

        }
    };

    /**
     * 选择图片
     *
     * @param index
     */
    private void getPhoto(int index) {
        switch (index) {
            case 1:

                // Runtime permission checks only apply from API 23. Without the camera permission,
                // the request goes through the main activity, and the camera opens only from
                // success(); a refusal does nothing.
                if (Build.VERSION.SDK_INT >= 23) {
                    String[] total = {Manifest.permission.CAMERA};
                    if (Util.hasPermissions(this, total)) {
                        doCamera();
                    } else {
                        getMyApplication().getMain().getPermissions(total, callBacktPermissions);
                    }


                } else {
                    doCamera();
                }
                break;
            case 2:
                doAlbum();
                break;


            default:
                break;
        }
    }

    MainActivity.CallBacktPermissions callBacktPermissions = new MainActivity.CallBacktPermissions() {
        @Override
        public void success() {
            doCamera();
        }

        @Override
        public void fail() {

        }
    };

    /**
     * 相册
     */
    private void doAlbum() {
        Intent intent = new Intent();
        // 开启Pictures画面Type设定为image
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        // 使用intent调用系统提供的相册功能，使用startActivityForResult是为了获取用户选择的图片
        startActivityForResult(intent, RESULT_ALBUM);
    }

    /**
     * 照相
     */
    private void doCamera() {
        // The photo file is created in the external storage root, so the capture is skipped with a
        // toast when that storage is not mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 设置Action为拍照
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 获取SDcard的根目录
            File file = new File(Environment.getExternalStorageDirectory(), new SimpleDateFormat(
                    "yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
            // Kept so onActivityResult can crop the file the camera wrote to, since the camera may
            // return no data when EXTRA_OUTPUT is set.
            fromFile = Uri.fromFile(file);
            // 设置相机启动后的图像存放的位置
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fromFile);
            startActivityForResult(intent, RESULT_CAMERA);
        } else {
            toast.showToast("请确认已经插入SD卡");
        }
    }

    /**
     * Builds a gallery pick that asks for a 1:1 crop returned inline as a 200×200 bitmap. The
     * request-code handling in onActivityResult is set up for the 150×150 crop from
     * startPhotoZoom.
     */
    public static Intent getImageClipIntent() {
        // 以下操作实现调用系统图库
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        // 将在Intent中添加的crop属性设为true，这意味着手机上的调用裁剪工具
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        // return-data为true时，Intent会有data数据返回,返回的data是Bitmap类型
        intent.putExtra("return-data", true);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all request codes. Album and camera results
        // feed the crop step, and only the crop result leads to an upload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_ALBUM:// 相册

                    if (data != null) {
                        startPhotoZoom(data.getData());
                    }
                    break;
                case RESULT_CAMERA:// 拍照
                    // 照片已写进指定的文件时只裁剪它，相机另外返回的data不再裁剪一次
                    if (fromFile != null) {
                        startPhotoZoom(fromFile);
                    } else if (data != null) {
                        startPhotoZoom(data.getData());
                    }
                    break;
                case CROP_PICTURE:// 剪切
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            // The crop tool returns the image inline because startPhotoZoom sets
                            // return-data. With no bitmap, nothing is uploaded.
                            Bitmap bitmap = data.getParcelableExtra("data");
                            if (bitmap == null) {
                                break;
                            }
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality value of 100 has no effect on the
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            byte[] buffer = baos.toByteArray();
                            // Base64.DEFAULT wraps lines in the encoded text, so the payload sent
                            // contains newlines.
                            String uploadBuffer = new String(Base64.encode(buffer, Base64.DEFAULT));
                            String fileType = "png";
                            upLoadPic(uploadBuffer,fileType);

                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void startPhotoZoom(Uri uri) {

        // The result comes back under CROP_PICTURE. The 1:1 aspect and the 150×150 output fix the
        // uploaded image size.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP_PICTURE);
    }

    /**
     * Sends the image as the user's header-picture content and type. On a code "0" reply it reads
     * the first Info entry's headerPicContent as the stored picture URL. The loading toast is
     * dismissed on every path of the callback.
     */
    private void upLoadPic(String fileText,String fileType) {
        this.loadingToast.show();
        Map<String, Object> params = new HashMap<>();
        params.put("Params_key", "data");
        params.put("userName",LoginUtil.getUserName(this));
        params.put("headerPicContent",fileText);
        params.put("headerPicType",fileType);

        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/UpdateUserPic");
        queue.setParamsNoJson(params);
        queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
            @Override
            public void onLoaded(GetServicesDataQueue entity) {
                if (entity.isOk()) {
                    if (ShowGetDataError.isOkAndCodeIsNot1(CustomerServiceActivity.this, entity.getInfo())) {
                        String code = JsonParseHelper.getAttribute(entity.getInfo(), new String[]{"Code"});
                        if ("0".equals(code)) {
                            List<JsonMap<String, Object>> listData = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
                            PicUrl = listData.get(0).getStringNoNull("headerPicContent");
                            // Both values are escaped first, so neither can end the single-quoted
                            // JavaScript string literal.
                            webView.loadUrl("javascript:UpImg('"+jsStringContent(PicUrl)+"','"+jsStringContent(UploadId)+"')");

                        }
                    }
                } else {
                    ShowGetDataError.showNetError(CustomerServiceActivity.this);
                }
                loadingToast.dismiss();
            }
        });
        getDataUtil.getData(queue);

    }


    private static String jsStringContent(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '.' || c == '_' || c == '-' || c == '/' || c == ':') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * 调用系统图库完成，裁剪图像
     *
     * @param f : 要裁剪的图片文件
     */
    protected void doCropPhoto(File f) {
        try {
            // 获取系统提供的图片剪裁工具
            Intent intent = CropImage.getCropImageIntent(Uri.fromFile(f));
            // 启动剪切程序
            startActivityForResult(intent, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * webView 地址
     */
    public void setUrl() {
        // The page identifies the user by the UId query parameter, read from the stored login each
        // time this is called.
        url = "http://shopapi.example-mall.example/AfterSales/AfterSale.aspx?UId=" + LoginUtil.getUserId(this);
    }

}
