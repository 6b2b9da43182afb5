/*
 * Static helpers called from the Unity side. They cover an installed-app check, a plain-text share
 * chooser, Facebook photo and video sharing through one cached ShareDialog, and a gift check that
 * posts to a server. The gift check builds its payload from GetCoupon2, a list of SHA-256 digests
 * of the app's signing certificates, then gzips the JSON and Base64-encodes it. The remaining
 * helpers read the installer package name and hash the installed APK file.
 */
package com.alterix.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Utility 
{
	/**
	 * Created from the first activity passed to any Facebook helper and reused afterwards, even
	 * when a later call passes a different activity.
	 */
	private static ShareDialog shareDialog;

    public static boolean IsAppInstalled(Activity main, String packageName) {
        
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        
        final PackageManager pm = main.getApplicationContext().getPackageManager();
        boolean isInstalled = false;
        try {
            // getApplicationInfo throws for an unknown package rather than returning null, so the
            // catch is the path that yields false.
            isInstalled = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA) != null;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        return isInstalled;
    }
	
	public static void Share(Activity main, String subject, String quote, String title)
	{
		Log.i("Unity", "Share : " + subject + "," + quote + "," + title);
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		shareIntent.putExtra(Intent.EXTRA_TEXT, quote);
		shareIntent.putExtra(Intent.EXTRA_TITLE, title);
		shareIntent.setType("text/plain");    
		
		// The chooser lets the user pick the target app; "SHARE" is the chooser's title.
		main.startActivity(Intent.createChooser(shareIntent, "SHARE"));
	}

	public static void ShareVideoFB(Activity main, String videoPath) {
        if (shareDialog == null)
            shareDialog = new ShareDialog(main);

        if (shareDialog != null) {
            // canShow tells whether the dialog can present this content type on the device. When
            // it cannot, the call does nothing.
            if (ShareDialog.canShow(ShareVideoContent.class)) {
                ShareVideo shareVideo = new ShareVideo.Builder().setLocalUrl(Uri.parse(videoPath)).build();
                if (shareVideo != null) {
                    ShareVideoContent content = new ShareVideoContent.Builder().setVideo(shareVideo).build();
                    if (content != null) {
                        shareDialog.show(content);
                    }
                }
            }
        }
	}

	/**
	 * Reports only whether photo content can be shown; ShareVideoFB checks video support on its
	 * own.
	 */
	public static boolean CanShowFBDialog(Activity main) {
        if (shareDialog == null)
            shareDialog = new ShareDialog(main);

        if (shareDialog != null) {
            if (ShareDialog.canShow(SharePhotoContent.class)) {
               return true;
            }
        }

        return false;
    }

    public static void ShareImageFB(Activity main, String imagePath) {
        if(shareDialog == null)
        shareDialog = new ShareDialog(main);

        if(shareDialog != null) {
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                // decodeFile returns null when the file is missing or is not an image, and then
                // nothing is shown.
                Bitmap image = BitmapFactory.decodeFile(imagePath);
                if (image != null) {
                    SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(image).build();
                    if (sharePhoto != null) {
                        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();
                        if (content != null) {
                            shareDialog.show(content);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the product id and the app's signature digests to one of two endpoints. It returns
     * true only when the server answers HTTP 200. The call does blocking network I/O, so it must
     * run off the main thread.
     */
    public static boolean CheckRestoreRewardGift(Activity main, boolean isRewardGift,String pid) {

        boolean isOK = false;
		String szURL = "";
        // true selects the reward gift endpoint, false the system gift endpoint.
        if(isRewardGift)
        {
			szURL = "https://gift-server.example:20400/RewardGift.aspx";
        }
		else
        {
			szURL = "https://gift-server.example:20400/RewardSystemGift.aspx";
        }

        HttpURLConnection conn = null;
        try { //URL로 접속해서 요청을 하엿을때 응답 상태값이 200(정상)일때 flag

            URL url = new URL(szURL);
            conn = (HttpURLConnection) url.openConnection();
            // Enabling output makes the request a POST carrying the body written below.
            conn.setDoOutput(true);//OutputStream으로 post 데이터를 넘겨주겠다는 옵션.
            JSONObject json = new JSONObject();

            // CouponID carries the bracketed digest list built by GetCoupon2.
            String strAuthCoupon = GetCoupon2(main);
            try {
				json.put("PID", pid);
                json.put("CouponID", strAuthCoupon);
            } catch (JSONException JException) {
                Log.d("RewardGift:JException ", "JSONException");
                // Returns false, and the finally block still disconnects.
                return isOK;
            }

            byte[] btString = zipStringToBytes(json.toString(), "UTF-8");
            if(null == btString){
                Log.d("RewardGift : errrr", "null == btString");
                return isOK;
            }
            // The body is a single form field holding the gzipped JSON in Base64.
            String out = "MSG=" + Base64.encodeToString(btString, Base64.DEFAULT);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(out);    // 압축한 json 데이터 전송

            wr.flush();
            wr.close();
            // getResponseCode completes the request if needed and waits for the status. Any status
            // other than 200 gives false.
            if (conn.getResponseCode() != 200) {
                Log.d("RewardGift : errrr ", String.format("%d", conn.getResponseCode()));
                isOK = false;
            } else {
                Log.d("RewardGift : end", "OK!!");
                isOK = true;
            }
        } catch (MalformedURLException e) {
            Log.d("RewardGift:URLException", "MalformedURLException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("RewardGift:IOException", "IOException");
            e.printStackTrace();

        } finally {
            if (conn != null) {
                Log.d("RewardGift : disconnect", "disconnect");
                conn.disconnect();
            }
        }
        return isOK;
    }

    /**
     * decode is the charset name used to turn the string into bytes.
     */
    private static byte[] zipStringToBytes(String buff, String decode){
        byte[] btStrings = null;
        try {
            ByteArrayOutputStream bsOutputStream = new ByteArrayOutputStream();
            GZIPOutputStream gsGzipOutputStream = new GZIPOutputStream(bsOutputStream);

            BufferedOutputStream outputStream = new BufferedOutputStream(gsGzipOutputStream);
            outputStream.write(buff.getBytes(decode));
            // Closing the outer stream also closes the gzip stream, which writes the gzip trailer.
            // toByteArray must come after this, or the returned data would be incomplete.
            outputStream.close();

            bsOutputStream.close();
            btStrings = bsOutputStream.toByteArray();

        } catch (IOException e) {

            // An unsupported charset name also lands here, since UnsupportedEncodingException is
            // an IOException.
            return null;
        }

        return btStrings;
    }

    /**
     * Builds one "[digest]," entry per signing certificate, where digest is the Base64 SHA-256 of
     * the certificate bytes. Base64.DEFAULT ends each digest with a newline, so one certificate
     * gives "[digest\n],". A lookup or algorithm failure yields "ErrorCoupon".
     */
    public static String GetCoupon2(Activity main){

        String StrCoupon = "";
        try {

            Context context = main.getApplicationContext();
            PackageInfo infos = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : infos.signatures) {
                MessageDigest objMD = null;
                objMD = MessageDigest.getInstance("SHA-256");
                objMD.update(signature.toByteArray());
                String something = new String(Base64.encodeToString(objMD.digest(), Base64.DEFAULT));
                StrCoupon += "[";
                StrCoupon += something;
                StrCoupon += "]";
                StrCoupon += ",";
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            StrCoupon = "ErrorCoupon";
        }

        return StrCoupon;
    }

    public static String GetCoupon3(Activity main){

        String s_strLogMsg = "";
        try {
            Context context = main.getApplicationContext();
            // Returns the package that installed this app, or null when no installer is recorded.
            String strInstaller = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            s_strLogMsg = strInstaller;
        } catch (SecurityException e) {
            e.printStackTrace();
            s_strLogMsg = "ErrorLog";
        }
        return s_strLogMsg;
    }
    /**
     * Returns the same value as GetCoupon3.
     */
    public static String GetLogError(Activity main) {
        return GetCoupon3(main);
    }

	/**
	 * Hashes the installed APK file with the named algorithm and returns the digest as lowercase
	 * hex. Any failure gives an empty string.
	 */
	private static String GetError(Activity main, String algo) {

		PackageManager pm = main.getApplicationContext().getPackageManager();
		String packageName = main.getPackageName();
		int flags = PackageManager.GET_META_DATA;
		PackageInfo packageInfo = null;

		try {
			packageInfo = pm.getPackageInfo(packageName,flags);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}

		// sourceDir is the path of the base APK the app runs from.
		String apkPath = packageInfo == null ? null : packageInfo.applicationInfo.sourceDir;
        
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(apkPath);
		} catch (FileNotFoundException | SecurityException e2) {
			return "";
		}

		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance(algo);
			if(digest == null){   return "";   }
			digest.reset();
		} catch (NoSuchAlgorithmException e) {
			return "";
		}

		int nRead;
		byte[] data = new byte[2048];

		try {
			// Reads in 2048-byte chunks and feeds only the bytes actually read to the digest.
			while ((nRead = fileInputStream.read(data)) != -1) {
				digest.update(data, 0, nRead);
			}
		} catch (IOException e) {
			return "";
		} finally {
			// The stream is closed on both the success and the error path; a failure to close is
			// ignored.
			try { fileInputStream.close(); } catch (IOException e) { }
		}

		if(digest != null) {
			byte[] md5Hash = digest.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < md5Hash.length ; i++) {
				// Adding 0x100 forces three hex digits, so substring(1) keeps exactly two. For
				// example, byte 0x0a gives 10 + 256 = 266, which is "10a" in hex, then "0a".
				sb.append(Integer.toString((md5Hash[i] & 0xff ) + 0x100,16).substring(1));
			}
			return sb.toString();
		}

		return "";
	}

}
