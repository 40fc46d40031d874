/*
 * Collects static helpers used around permission and environment checks, plus a
 * PointerEventHandler that forwards every pointer call to the wrapped SrFrameLayout. The file-size
 * helpers walk a path recursively and convert the byte total into a rounded unit. The list checks
 * read package names from UserConfigs.ini through HDPSettings, compare them with installed
 * packages, and turn them into display labels, falling back to the PackageNameList.ini asset. The
 * AES helpers share makeAesKey, so encryptToHex and decryptFromHex derive the same 16-character
 * key and round-trip through uppercase hex. requestPermissions either calls back at once or hands
 * the callback to PermissionsActivity through its static field before starting it.
 */
package com.huawei.ahdp.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.PointerIcon;

import com.common.codec.text.CharsetConstants;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.patternlock.PatternCell;
import com.huawei.ahdp.session.PointerEventHandler;
import com.huawei.ahdp.session.SrFrameLayout;
import com.huawei.ahdp.utils.AssetReader;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.SoftInputLayoutHelper;
import org.a.config.AppProperties;
import org.a.config.ConfigException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class DeviceUtils
 */
public class DeviceUtils implements PointerEventHandler {
    /**
     * Target of every PointerEventHandler method below; it is set once by the constructor and
     * never null-checked, so it must be non-null before any event arrives.
     */
    private SrFrameLayout sessionFrame;

    public DeviceUtils(SrFrameLayout sessionFrame) {
        this.sessionFrame = sessionFrame;
    }

    /**
     * 获取文件或文件夹的大小（包括子文件与子文件）
     * @param filePath 文件或文件夹路径
     * @param fileSizeUnit 大小单位
     * @return double 文件或文件夹的大小合计
     */
    public static double getFileSize(String filePath, int fileSizeUnit) {
        // Stays 0 when fileSizeUnit is outside 1..4, and also when the size lookup throws, because
        // the catch leaves blockSize at 0.
        double fileOrFilesSize = 0;

        File file = new File(filePath);
        long blockSize = 0;
        try {
            if (file.isDirectory()) {
                blockSize = getDirectorySize(file);
            } else {
                blockSize = getFileLength(file);
            }
        } catch (Exception e) {
            Log.e("HdpFileSizeUtil", "get file size failed!");
        }
        // Rounds to two decimals with '.' as the separator whatever the device locale, so
        // Double.valueOf can parse the text back; e.g. 1536 bytes with unit 2 formats as "1.50"
        // and returns 1.5, and 0 bytes formats as ".00", which parses to 0.0.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        // 1: B, 2: KB, 3: MB, 4: GB
        switch (fileSizeUnit) {
            case 1:
                fileOrFilesSize = Double.valueOf(df.format(blockSize));
                break;
            case 2:
                fileOrFilesSize = Double.valueOf(df.format((double) blockSize / 1024));
                break;
            case 3:
                fileOrFilesSize = Double.valueOf(df.format((double) blockSize / (1024 * 1024)));
                break;
            case 4:
                // 1024 * 1024 * 1024 is 1073741824, which still fits in an int, so the divisor
                // does not overflow before the division in double.
                fileOrFilesSize = Double.valueOf(df.format((double) blockSize / (1024 * 1024 * 1024)));
                break;
            default:
                break;
        }

        return fileOrFilesSize;
    }

    /**
     * get file length
     * @param file file
     * @return long result
     * @throws IOException exception
     */
    private static long getFileLength(File file) throws IOException {
        // A missing file counts as 0 bytes; an existing but unreadable file throws IOException,
        // which getFileSize catches, so the whole total is then reported as 0.
        long result = 0;

        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            result = fis.getChannel().size();
            fis.close();
        }

        return result;
    }

    /**
     * get directory size
     * @param dir dir
     * @return long result
     * @throws IOException exception
     */
    private static long getDirectorySize(File dir) throws IOException {
        long result = 0;

        // listFiles returns null for a directory that cannot be listed; the loop then throws
        // NullPointerException, which the catch (Exception) in getFileSize absorbs. Subdirectories
        // are summed depth-first through the recursive call.
        File[] fileList = dir.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            // 如果下面还有文件
            if (fileList[i].isDirectory()) {
                result = result + getDirectorySize(fileList[i]);
            } else {
                result = result + getFileLength(fileList[i]);
            }
        }

        return result;
    }

    /**
     * 获取已安装的黑名单应用
     * @param ctx Context
     * @return 已安装的黑名单应用
     */
    public static String getInstalledBlackListApps(Context ctx) {
        // Returns the labels of installed packages named in the Black_List entry, each followed by
        // "\n"; an empty string means none of them is installed.
        HDPSettings settings = HDPSettings.getInstance();
        // 从配置文件中读取黑名单列表
        String listApps = settings.getStringValue(ctx, "UserConfigs.ini", "Black_List");
        Log.i("CheckRunEnvironment", "The Examplebank black list: " + listApps);
        
        String installedBlackListApp = "";
        PackageManager pm = ctx.getPackageManager();
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                String packageName = installedPackages.get(i).packageName;

                // 判断包名是否包含在黑名单列表中
                String[] blackApps = listApps.split("[; ]");
                for (int j = 0; j < blackApps.length; j++) {
                    if (blackApps[j].equals(packageName)) {
                        try {
                            // The label comes from PackageManager first; if the package cannot be
                            // resolved, lookupPackageLabel supplies one from the asset table or,
                            // failing that, the package name itself.
                            ApplicationInfo appInfo = pm.getApplicationInfo(packageName,
                                                    PackageManager.GET_META_DATA);
                            String appName = pm.getApplicationLabel(appInfo).toString();
                            installedBlackListApp += appName + "\n";
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.w("CheckRunEnvironment", "Package name is not found, exception: " + e.getMessage());
                            // 从包名列表文件中查找应用名称
                            installedBlackListApp += lookupPackageLabel(packageName, ctx) + "\n";
                        }
                        
                        // Stops after the first match, so a package listed twice in Black_List is
                        // still reported only once.
                        break;
                    }
                }
            }
        }

        // Only logs; the caller decides what to do with a non-empty result.
        if (installedBlackListApp.equals("")) {
            Log.i("CheckRunEnvironment", "checkBlackList success!");
        } else {
            Log.e("CheckRunEnvironment", "checkBlackList failed, installed black list application. "
                + "installedBlackListApp=" + installedBlackListApp);
        }

        return installedBlackListApp;
    }
    
    private static String lookupPackageLabel(String packageName, Context ctx) {
        // Null or empty names return "" without reading the asset.
        if (packageName == null || packageName.equals("")) {
            return "";
        }
        
        AssetReader reader = new AssetReader(ctx);
        String list = reader.readAssetFile("PackageNameList.ini");
        // The asset holds one "package=label" record per CRLF-terminated line; a file using only
        // "\n" is read as a single line.
        String[] packageList = list.split("\r\n");
        
        String packageLabel = "";
        for (int i = 0; i < packageList.length; i++) {
            // Lines with no '=' or more than one are skipped; the first exact match wins, e.g.
            // "com.x.y=Y App" gives "Y App" for com.x.y, and an unmatched name comes back
            // unchanged.
            String[] record = packageList[i].split("=");
            if (record.length == 2 && record[0].equals(packageName)) {
                packageLabel = record[1];
                break;
            }
        }
        
        if (packageLabel.equals("")) {
            packageLabel = packageName;
        }
        
        return packageLabel;
    }

    /**
     * 加密字符串并转换成16进制字符串
     * @param data   数据
     * @param aesKey 密钥
     * @return 密文数据
     */
    public static String encryptToHex(String data, String aesKey) {
        // Encodes the text as UTF-8, encrypts it with aesEncrypt and writes each cipher byte as
        // two hex digits; decryptFromHex reverses these steps with the same key.
        byte[] bData = null;
        try {
            bData = data.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 加密
        byte[] bEnc = aesEncrypt(bData, aesKey);

        // 将字节数组转换成16进制字符串
        StringBuffer sb = new StringBuffer(bEnc.length << 1); // 乘2

        for (int i = 0; i < bEnc.length; i++){
            // The mask maps a signed byte to 0..255, e.g. -1 becomes 255 and then "ff".
            String sTmp = Integer.toHexString(0xFF & bEnc[i]);

            // Pads single-digit values so every byte takes exactly two characters, e.g. 0x0A gives
            // "a", then "0a".
            if (sTmp.length() == 1){
                sb.append("0");
            }
            sb.append(sTmp);
        }
        // decryptFromHex lowercases its input before parsing, so the uppercase output round-trips.
        return sb.toString().toUpperCase();
    }

    /**
     * 转换codelist为字符串
     * list_2_string(NULL) = ""
     * list_2_string([0])   = "\0"
     * list_2_string([0, 1])= "\0\1"
     * @param clist 九宫图的条码点
     * @return string
     */
    public static String fromCodeList(List<PatternCell> clist) {
        // A null list gives "", while an empty list gives an empty string built from a zero-length
        // buffer.
        if (clist == null) {
            return "";
        } else {
            byte[] buffer = new byte[clist.size()];

            for (int i = 0; i < clist.size(); i++) {
                PatternCell point = clist.get(i);

                // Cells of the 3x3 grid map to 0..8, e.g. row 2, column 1 gives 7; values this
                // small are single-byte UTF-8, so toCodeList reads back the same numbers.
                int value = point.getRow() * 3 + point.getColumn();
                buffer[i] = (byte) value;
            }

            String s = "";
            try {
                s = new String(buffer, "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
            return s;
        }
    }

    /**
     * Decodes the passed in {@code bytes} into a {@code String} using the {@link CharsetConstants#UTF_8} Charset.
     * @param bytes The encoded bytes
     * @return A new {@code String} decoded from the specified array of bytes
     */
    public static String bytesToString(byte[] bytes) {
        // A null array passes through as null instead of throwing.
        return bytes == null ? null : new String(bytes, CharsetConstants.UTF_8);
    }

    /**
     * 请求一个权限，不显示 rationale。
     * @param context   context
     * @param permission   permission
     * @param rationale 未使用。
     * @param callback  一个接口，请求权限的结果在这里面回调。
     */
    public static void requestPermission(Context context, String permission, String rationale, PermissionCallback callback){
        // The rationale argument is dropped; null is passed for both the rationale and the
        // options.
        requestPermissions(context, new String[] {permission}, null, null, callback);
    }

    /**
     * 请求权限，使用这个方法时，可以控制申请权限时要不要显示 rationale。
     *
     * @param context   context
     * @param permissions permissions
     * @param rationale 如果需要解释为什么需要该权限的话，该字段的值就是解释的内容。如果不需要解释就为 null。
     * @param options   定制那些 UI 操作
     * @param callback  一个接口，请求权限的结果在这里面回调。
     */
    public static void requestPermissions(Context context, String[] permissions, String rationale, PermissionOptions options, PermissionCallback callback) {
        // Below API 23 the callback fires at once without checking anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissionsToRequest = new ArrayList<String>();
            Collections.addAll(permissionsToRequest, permissions);

            boolean hasAllPermissions = true;

            // 检查所有的权限。必须所有的权限都被允许才算是体验了 PermissionsActivity 要的需求。
            for (String per : permissionsToRequest) {
                // Stops at the first permission that is not granted; the full list, including any
                // already granted, is still sent to PermissionsActivity.
                if (context.checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED) {
                    hasAllPermissions = false;
                    break;
                }
            }

            if (hasAllPermissions) {
                // 如果所有的权限都已被允许，直接返回给回调，不需要启动 PermissionsActivity
                callback.onPermissionGranted();
                // Leaves no callback from an earlier request in PermissionsActivity's static
                // field.
                PermissionsActivity.callback = null;
            } else {
                // 如果发现没有允许的权限，则启动 PermissionsActivity
                PermissionsActivity.callback = callback;
                // The callback is handed over through the static field assigned just before this
                // line, not through the Intent; only the list, the rationale and the Serializable
                // PermissionOptions travel as extras.
                Intent intent = new Intent(context, PermissionsActivity.class);
                intent.putExtra("permissions", permissionsToRequest);
                intent.putExtra("rationale", rationale);
                intent.putExtra("options", options);
                context.startActivity(intent);
            }
        } else {
            // 在系统版本小于 23 的情况下，所有需要的权限默认都允许。
            callback.onPermissionGranted();
        }
    }

    /**
     * The app's version code, as the WI server's app logon takes it; "" if the package can't be read.
     */
    public static String getVersionCode(Context context) {
        try {
            // The int versionCode is returned as a decimal string.
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Checks whether a mouse (an input device whose source is exactly SOURCE_MOUSE) is connected
     * @return return
     */
    public static boolean isMouseAttached(){
        boolean isMouseAttached = false;
        // Always false below API 24 (N).
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.N) {
            return isMouseAttached;
        }
        int[] inputDevices = InputDevice.getDeviceIds();
        if(inputDevices!=null) {
            boolean isMouse = false;
            for(int i=0;i< inputDevices.length;i++) {
                InputDevice dev = InputDevice.getDevice(inputDevices[i]);
                if(dev!=null && !dev.isVirtual()) { // 过滤虚拟设备
                    // Compares for equality, so a device whose sources combine SOURCE_MOUSE with
                    // other bits is not counted.
                    if(dev.getSources()==InputDevice.SOURCE_MOUSE) {
                        isMouse = true;
                        android.util.Log.d("VersionUtils", "full keyboard device name "+dev.getName());
                        break;
                    }
                }
            }
            if (isMouse){
                isMouseAttached =true;
            }
        }
        return isMouseAttached;
    }

    public static byte[] stringToBytes(String string) {
        // Mirrors bytesToString: null passes through, other strings are encoded as UTF-8.
        return string == null ? null : string.getBytes(CharsetConstants.UTF_8);
    }

    /**
     * AES字节数组加密.
     * @param data   明文数据
     * @param aesKey 密钥
     * @return 密文数组
     */
    public static byte[] aesEncrypt(byte[] data, String aesKey) {

        // Returns null on any failure, such as null data or a rejected key, so callers must handle
        // a null result.
        SecretKeySpec sKeySpec = null;
        byte[] encrypted = null;

        Cipher cipher;
        try {
            sKeySpec = makeAesKey(aesKey);
            // Must match the transformation in aesDecrypt for round trips; the padding rounds the
            // output up to a multiple of 16 bytes, e.g. 5 input bytes give 16 cipher bytes and 32
            // hex characters in encryptToHex.
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, sKeySpec);
            encrypted = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    /**
     * 检查设备有无被root
     * @return return
     */
    public static boolean isDeviceRooted() {
        // Three checks in order, returning true at the first hit: build tags, the known su paths,
        // then running which su.
        String buildTags = Build.TAGS;
        if(buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        
        // should contains System privileges
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
            "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        boolean deviceRooted = false;
        for(String path : paths) {
            if(new File(path).exists()) {
                deviceRooted = true;
                break;
            }
        }
        
        // canExecuteSu starts a process, so it runs only when no listed path exists.
        if(!deviceRooted && !canExecuteSu()) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * 大小写不敏感，判断字符串是否包含了子字符串
     * @param sub  sub string
     * @param str   main string
     * @return 是否包含
     */
    public static boolean containsIgnoreCase(final String sub, final String str) {
        // Both strings are trimmed and lowercased, e.g. sub " AB" and str "xaby" gives true; a
        // null in either argument throws NullPointerException.
        return str.toLowerCase().trim().contains(sub.toLowerCase().trim());
    }

    /*
 * 获取本地Wlan网卡的mac地址
 */
    public static String getWlanMacAddress() {
        // Formats every interface that has a hardware address but keeps only the one named wlan0;
        // returns null if there is no wlan0 or listing the interfaces fails.
        String macSerial = null;
        String str = "";
        try {
            Enumeration<NetworkInterface> interfaceName = NetworkInterface.getNetworkInterfaces();
            android.util.Log.d("NetinfoUtils", " interfaceName = " + interfaceName);
            while (interfaceName.hasMoreElements()) {
                NetworkInterface nif = interfaceName.nextElement();
                byte[] mac = nif.getHardwareAddress();
                if ((mac == null ) || (mac.length == 0)){
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two uppercase hex digits plus a dash, e.g. {0x0A, 0xFF}
                    // gives "0A-FF-", and the trailing dash is removed next, leaving "0A-FF".
                    builder.append(String.format("%02X-", b));
                }
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                str = builder.toString();
                if (nif.getName().equals("wlan0")){
                    macSerial = str;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return macSerial;
    }

    /**
     * resolveStoragePath
     * @param pathname the pathname
     * @return convert
     */
    public static String	resolveStoragePath(String pathname){
        // null or empty path resolves to null
        if( pathname==null || pathname.isEmpty()){
            // Absolute paths are returned unchanged.
            return null;
        }
        File f = new File(pathname);
        if (f.isAbsolute()){
            return pathname;
        }else{

            String basedir = null;
            // With crypt_enable_user_dir on, a relative path is resolved against the process
            // working directory; otherwise it is appended to the home directory, e.g. "keys/a"
            // becomes home + "/keys/a".
            if( AppProperties.getBooleanProperty("crypt_enable_user_dir", false)){
                basedir = f.getAbsolutePath();
            }else{
                basedir = AppProperties.getHomeDirectory();
                basedir += "/"+pathname;
            }
            return basedir;
        }
    }

    /**
     * getTmpDir
     * @return temp dir path
     */
    public static String getTempDir(){

        //
        // this produces a string which is suffixed by a forward slash
        //

        File tmpFile = null;
        // Every non-exception result ends with "/".
        String retval = null;

        String osName = System.getProperty("os.name");
        if(osName != null && !osName.isEmpty() &&
            osName.toLowerCase(Locale.ENGLISH).contains("linux"))
        {
            retval = "/tmp/";
        }else{
            try{
                // The probe file exists only to learn the platform temp directory; the finally
                // block deletes it, and IO failures surface as ConfigException.
                tmpFile = File.createTempFile("_wcc_test_", null);
                File tmpDir = tmpFile.getParentFile();
                if(tmpDir != null){
                    retval = tmpDir.getCanonicalPath() + "/";
                }else{
                    throw new ConfigException("does not name a parent directory");
                }
            }catch (IOException ioe){
                throw new ConfigException("getTmpDir Error");
            }finally{
                //only remove temp file if it still exists
                if(tmpFile != null && tmpFile.exists()){
                    tmpFile.delete();
                }
            }
        }
        return retval;
    }

    /**
     * 生成加密秘钥
     * @param aesKey key
     * @return secretKey
     */
    private static SecretKeySpec makeAesKey(String aesKey) {
        // Pads with '0' or truncates to 16 characters, e.g. "abc" becomes "abc0000000000000", and
        // null is treated as "". Non-ASCII characters take more than one UTF-8 byte, so such a key
        // can exceed 16 bytes; Cipher.init then rejects any length other than 16, 24 or 32, and
        // aesEncrypt and aesDecrypt return null.
        int SECRET_KEY_LENGTH = 16;
        SecretKeySpec sKeySpec = null;
        byte[] keyBytes = null;
        String realKey = "";
        StringBuffer sb = new StringBuffer(SECRET_KEY_LENGTH);

        if (aesKey == null) {
            aesKey = "";
        }
        sb.append(aesKey);
        while (sb.length() < SECRET_KEY_LENGTH) {
            sb.append("0");
        }
        if (sb.length() > SECRET_KEY_LENGTH) {
            sb.setLength(SECRET_KEY_LENGTH);
        }

        realKey = sb.toString();
        try {
            keyBytes = realKey.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sKeySpec = new SecretKeySpec(keyBytes, "AES");

        return sKeySpec;
    }

    /**
     * 将16进制字符串解密
     * @param data   数据
     * @param aesKey 密钥
     * @return 明文数据
     */
    public static String decryptFromHex(String data, String aesKey) {
        byte[] bData = null;
        try {
            // Input shorter than two characters becomes an empty ciphertext.
            if ((data == null) || (data.length() < 2)) {
                bData = new byte[0];
            } else {
                String tmp = data.toLowerCase(Locale.ENGLISH);
                // Each byte needs two characters, so an odd trailing character is ignored, e.g.
                // "ABC" yields the single byte 0xAB.
                bData = new byte[tmp.length() / 2];
                for (int i = 0; i < bData.length; i++) {
                    // e.g. "ff" parses to 255, which casts to (byte) -1; a non-hex pair throws,
                    // and the catch sets bData to null, which is still passed on to aesDecrypt.
                    bData[i] = (byte) (Integer.parseInt(tmp.substring(i * 2, (i * 2) + 2), 16));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            bData = null;
        }

        byte[] bDec = aesDecrypt(bData, aesKey);

        String str = null;
        // bDec is null whenever decryption fails, for instance with the wrong key, so the method
        // returns null.
        if (bDec != null) {
            try {
                str = new String(bDec, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return str;
    }

    private static boolean canExecuteSu()
    {
        // Runs which su; any line on its output means su was found. The process is destroyed on
        // every path.
        Process process = null;

        BufferedReader input = null;
        try
        {
            // If /system/xbin/which is absent, exec throws and the catch returns false.
            process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });

            input = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String str = input.readLine();
            if (str != null) {
                return true;
            }
        }
        catch (Throwable e)
        {
            if (process != null) {
                process.destroy();
            }
            return false;
        }
        finally
        {
            if (process != null) {
                process.destroy();
            }
        }
        if (process != null) {
            process.destroy();
        }
        return false;
    }
    
    static public Locale getLocale() {
        Locale locale = null;
        // Reads the primary system locale rather than the app's resources.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        }
        else {
            locale = Resources.getSystem().getConfiguration().locale;
        }

        String language = locale.getLanguage();
        String country = locale.getCountry();
        String status = language + "_" + country;

        // The locale is kept only for zh_CN and for languages starting with de, es, fr or pt; e.g.
        // zh_TW falls back to Locale.US, while de_AT is kept.
        if(status.equalsIgnoreCase("zh_CN") || language.startsWith("de")||language.startsWith("es")||language.startsWith("fr")||language.startsWith("pt")) {
            // do nothing
        }
        else{
            locale= Locale.US;
        }
        return locale;
    }

    /**
     * 将字符串变成codelist.
     * string_2_list("") = []
     * string_2_list("\0") = [0]
     * string_2_list("\0\1") = [0, 1]
     * @param code code
     * @return codelist
     */
    public static List<PatternCell> toCodeList(String code) {
        // Inverse of fromCodeList; a null code throws NullPointerException because only
        // UnsupportedEncodingException is caught.
        List<PatternCell> retList = new ArrayList<PatternCell>();

        try {
            byte[] buffer = code.getBytes("utf-8");
            for (byte value : buffer) {
                // Division and remainder by 3 recover row and column, e.g. byte 7 gives row 2,
                // column 1; characters outside ASCII encode to negative bytes and so to negative
                // rows or columns.
                retList.add(PatternCell.of(value / 3, value % 3));
            }
        } catch (UnsupportedEncodingException e) {
        }

        return retList;
    }

    /**
     * AES字节数组解密.
     * @param encrypted   密文数据
     * @param aesKey 密钥
     * @return 明文数组
     */
    public static byte[] aesDecrypt(byte[] encrypted, String aesKey) {
        // Returns null on any failure, for example a ciphertext whose length is not a multiple of
        // 16 or a wrong key that fails the padding check.
        SecretKeySpec sKeySpec = null;
        byte[] encText = null;

        try {
            sKeySpec = makeAesKey(aesKey);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, sKeySpec);
            encText = cipher.doFinal(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encText;
    }

    /**
     * 获取ip地址
     * @param context context
     * @return ip地址
     */
    public static String getLocalIpAddress(Context context) {
        String ip = null;
        boolean flag = false;
        WifiManager wifiManager =  (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    int ipaddress = wifiInfo.getIpAddress();
                    ip = (ipaddress & 0xFF) + "." +
                        ((ipaddress >> 8) & 0xFF) + "." +
                        ((ipaddress >> 16) & 0xFF) + "." +
                        (ipaddress >>> 24);
                    if ("0.0.0.0".equals(ip)) {
                        flag = true;
                    }
                }
            }
            if (flag) {
                try {
                    for (Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces(); en.hasMoreElements();) {
                        NetworkInterface nif = en.nextElement();
                        for (Enumeration<InetAddress> enumIps = nif.getInetAddresses(); enumIps.hasMoreElements();) {
                            InetAddress inetLocalAddress = enumIps.nextElement();
                            if (!inetLocalAddress.isLoopbackAddress()
                                && !inetLocalAddress.isLinkLocalAddress()) {
                                // Returns the first address that is neither loopback nor
                                // link-local, which may be an IPv6 address.
                                return inetLocalAddress.getHostAddress().toString();
                            }
                        }
                    }
                } catch (SocketException ex) {
                    android.util.Log.e("NetinfoUtils", ex.toString());
                }
            }
        } else {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                    NetworkInterface nif = en.nextElement();
                    for (Enumeration<InetAddress> enumIps = nif.getInetAddresses(); enumIps.hasMoreElements();) {
                        InetAddress inetAddressTmp = enumIps.nextElement();
                        if (!inetAddressTmp.isLoopbackAddress()
                                && !inetAddressTmp.isLinkLocalAddress()) {
                            // Nothing stops the loop, so the last qualifying address across all
                            // interfaces wins, unlike the Wi-Fi branch, which returns the first.
                            ip = inetAddressTmp.getHostAddress().toString();
                        }
                    }
                }
            } catch (SocketException ex) {
                android.util.Log.e("NetinfoUtils", ex.toString());
            }
        }
        return ip;
    }

    /**
     * Replaces every char above 128 in the String with the result of
     * {@link SoftInputLayoutHelper#toPinyin(char)}.
     */
    public static String escapeNonAscii(String str) {
        // Only characters above 128 are replaced; character 128 itself is copied unchanged.
        StringBuffer result = new StringBuffer();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] > 128) {
                result.append(SoftInputLayoutHelper.toPinyin(chars[i]));
            }
            else {
                result.append(chars[i]);
            }
        }
        return result.toString();
    }

    /**
     * Returns the string of users not in the white list... see below.
     */
    public static String getNotInstalledWhiteListApps(Context ctx) {
        // Returns the labels of White_List packages that are not installed, each followed by "\n";
        // an empty string means all are present.
        HDPSettings settings = HDPSettings.getInstance();
        // 从配置文件中读取白名单列表
        String listApps = settings.getStringValue(ctx, "UserConfigs.ini", "White_List");
        Log.i("CheckRunEnvironment", "The Examplebank white list: " + listApps);

        List<PackageInfo> installedPackages = ctx.getPackageManager().getInstalledPackages(0);
        String notInstalledWhiteListApp = "";
        String[] whiteApps = listApps.split("[; ]");
        for (int i = 0; i < whiteApps.length; i++) {
            String whiteApp = whiteApps[i];
            // Skips the empty entries that doubled ';' or space separators produce.
            if (!whiteApp.equals("")) {
                boolean installed = false;
                for (int j = 0; j < installedPackages.size(); j++) {
                    if (installedPackages.get(j).packageName.equals(whiteApp)) {
                        installed = true;
                        break;
                    }
                }
                if (!installed) {
                    // The label comes from the asset table only, falling back to the package name,
                    // because the package is not installed.
                    notInstalledWhiteListApp += lookupPackageLabel(whiteApp, ctx) + "\n";
                }
            }
        }

        if (notInstalledWhiteListApp.equals("")) {
            Log.i("CheckRunEnvironment", "checkWhiteList success!");
        } else {
            Log.e("CheckRunEnvironment", "checkWhiteList failed, not installed white list application. "
                + "notInstalledWhiteListApp=" + notInstalledWhiteListApp);
        }

        return notInstalledWhiteListApp;
    }

    @Override
    public PointerIcon getPointerIcon(MotionEvent ev, int pointerIndex) {
        // This and the following overrides pass the event straight to sessionFrame and return its
        // result.
        return sessionFrame.getPointerIcon(ev, pointerIndex);
    }

    @Override
    public boolean interceptHoverEvent(MotionEvent ev) {
        return sessionFrame.interceptHoverEvent(ev);
    }

    @Override
    public boolean handleHoverEvent(MotionEvent ev) {
        return sessionFrame.handleHoverEvent(ev);
    }

    @Override
    public boolean interceptTouchEvent(MotionEvent ev) {
        return sessionFrame.interceptTouchEvent(ev);
    }

    @Override
    public boolean handleTouchEvent(MotionEvent ev) {
        return sessionFrame.handleTouchEvent(ev);
    }
}
