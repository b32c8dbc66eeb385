/*
 * Singleton that holds the app context, user info, config store and auto-reply settings for the
 * feedback feature. initialize passes a new context to setupData, which prepares the files path,
 * the store and the user info. setupData then picks the newest versioned config file in the files
 * directory, or copies the matching assets there. Each chosen file is read, decrypted when
 * possible and parsed into AutoReplyInfo. A local broadcast receiver is registered that reloads a
 * config file named in the broadcast.
 */
package plugin.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.common.ntesfeedback.activities.MyActivator;
import com.common.ntesfeedback.document.AppConfig;
import com.common.ntesfeedback.document.AutoReplyInfo;
import com.common.ntesfeedback.document.UserInfo;
import com.common.ntesfeedback.json.JsonSerializer;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Pattern;

public class FeedbackCore {

    private Context context = null;
    private String sessionId;
    private UserInfo userInfo;

    private AutoReplyInfo autoReplyInfo;
    private UserInfoStore configStore;
    private String filesPath = "";

    /**
     * Shared by findLatestFile and deleteOldFiles, so both see only name_digits.json files.
     */
    private final FilenameFilter fileFilter = new ConfigFileFilter(this);

    /**
     * Registered in setupData; it calls loadConfigFile with a file name taken from a local
     * broadcast.
     */
    private BroadcastReceiver updateReceiver = new LocalUpdateReceiver(this);

    private static FeedbackCore instance = null;
    private static boolean initialized = false;

    public static synchronized FeedbackCore getInstance() {
        if (instance == null) {
            instance = new FeedbackCore();
            initialized = true;
        }

        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void initialize(Context context) {
        initialized = true;
        // A null context, or the one already set, is ignored, so setupData runs once for each new
        // context object.
        if (context != null && this.context != context) {
            this.context = context;
            setupData();
        }

    }

    private void setupData() {
        // Ends with a separator, so loadConfigFile can append a bare file name.
        filesPath = context.getFilesDir().getAbsolutePath() + File.separator;
        configStore = UserInfoStore.getInstance();
        configStore.init(context);
        AppConfig.initMetaData(context);
        userInfo = new UserInfo();
        userInfo.load();
        // When MyActivator.context is null, every matching asset is copied and loaded; otherwise
        // only the cywt_0.json name is looked up, and the assets are used when no newer file is
        // found.
        if (MyActivator.context == null) {
            copyAssetConfigs();
        } else {
            String assetName = "cywt_0.json";
            // This is true here because the name ends in .json, so findLatestFile only returns a
            // strictly higher version.
            final boolean checkSchema = !assetName.endsWith(".sqlite");
            String latestFileName = findLatestFile(assetName,checkSchema);
            if (latestFileName == null) {
                copyAssetConfigs();
            } else {
                loadConfigFile(latestFileName);
            }
        }
        registerUpdateReceiver();
    }

    public synchronized UserInfoStore getConfigStore() {
        return configStore;
    }

    public synchronized UserInfo getUserInfo() {
        return userInfo;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public AutoReplyInfo getAutoReplyInfo() {
        // Holds an empty instance until a config file has been parsed.
        if (autoReplyInfo == null) {
            autoReplyInfo = new AutoReplyInfo();
        }
        return autoReplyInfo;
    }

    private void copyAssetConfigs() {
        try {
            for (String firstFileName : context.getAssets().list("")) {
                if (firstFileName.matches(".+_\\d+\\.json")) {
                    String filename = filesPath + firstFileName;
                    final boolean checkSchema = !firstFileName.endsWith(".sqlite");
                    String latestFileName = findLatestFile(firstFileName,checkSchema);
                    // With no newer copy on disk, files with the same prefix are deleted and the
                    // asset is written under its own name.
                    if(FeedbackUtil.isEmpty(latestFileName)) {
                        latestFileName = firstFileName;
                        deleteOldFiles(latestFileName);
                        byte[] bytes = FileUtil.readAsset(context, firstFileName);
                        if (bytes != null) {
                            FileUtil.writeFile(bytes, filename);
                        }
                    }
                    // In both cases the file is read back from the files directory, not from the
                    // asset.
                    loadConfigFile(latestFileName);
                }
            }
        } catch (IOException e) {
            // An IOException stops the loop, so any later assets are neither copied nor loaded.
            e.printStackTrace();
        }
    }

    /**
     * find latest version file in files directory
     *
     * @return latest file name. if not found, return null
     */
    private String findLatestFile(String firstFileName,boolean checkSchema) {
        File dir = new File(context.getFilesDir().getAbsolutePath());
        File[] files = dir.listFiles(fileFilter);
        String latestFileName = null;
        for (File file : files) {
            String fileName = file.getName();
            // Versions are the digits between the underscore and the first dot, compared only when
            // the text before the underscore matches. For cywt_0.json with cywt_2.json and
            // cywt_5.json on disk, cywt_2 is taken and then cywt_5 beats 2, giving cywt_5.json. If
            // none is higher, null is returned.
            String[] firstVerInfo = firstFileName.split("_");
            String[] firstVersion = firstVerInfo[1].split(Pattern.quote("."));
            String[] latestVerInfo = fileName.split("_");
            String[] latestVersion = latestVerInfo[1].split(Pattern.quote("."));
            if (firstVerInfo[0].equals(latestVerInfo[0]) &&
                    (FeedbackUtil.toInt(firstVersion[0]) < FeedbackUtil.toInt(latestVersion[0]) ||
                    (FeedbackUtil.toInt(firstVersion[0]) == Integer.parseInt(latestVersion[0]) && !checkSchema))) {
                // The listing has no order: keep the highest version found.
                firstFileName = fileName;
                latestFileName = fileName;
            }
        }
        return latestFileName;
    }

    /**
     * delete old files with the same prefix
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void deleteOldFiles(String filename) {
        File dir = new File(context.getFilesDir().getAbsolutePath());
        // Every filtered file whose name starts with the text before the first underscore is
        // deleted, whatever its version.
        String prefix = filename.split("_")[0];
        File[] files = dir.listFiles(fileFilter);
        for (File file : files) {
            if (file.getName().startsWith(prefix)) {
                file.delete();
            }
        }
    }

    private void loadAutoReply(String asset, byte[] bytes) {
        // Only names of the form cywt_ followed by digits and .json are parsed; any other file is
        // read but leaves autoReplyInfo unchanged.
        boolean isValidPath = asset.matches("^cywt_[\\d]+\\.json$");

        try {
            if (isValidPath) {
                String key = buildKey(asset);
                String str;
                try {
                    // If decryption throws, the bytes are used as plain text in the default
                    // charset.
                    str = AesUtil.decryptString(key, bytes);
                } catch (Exception e) {
                    str = new String(bytes);
                }
                // A parse failure is logged by the outer catch, and the previous autoReplyInfo
                // stays.
                autoReplyInfo = JsonSerializer.getInstance().deserialize(
                        str, AutoReplyInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Package-private so LocalUpdateReceiver can reload a file by name; read and parse errors are
     * only logged.
     */
    final void loadConfigFile(final String latestVersionFile) {
        try {
            byte[] bytes = FileUtil.readFile(filesPath + latestVersionFile);
            loadAutoReply(latestVersionFile, bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String buildKey(String asset) {
        // For cywt_3.json the parts are cywt, 3 and json. They fill the format string, the result
        // is passed to FeedbackUtil.digest, and characters 5 to 20, sixteen in all, become the
        // key.
        String[] segs = asset.split("_");
        String part1 = segs[0]; // cywt
        String verStr = segs[1].split("\\.")[0];
        String ext = segs[1].split("\\.")[1]; // json
        String key = FeedbackUtil.digest(String.format(Locale.CHINA, "%s1%s63.%s",
                part1, verStr, ext));
        return key.substring(5, 21);
    }

    private void registerUpdateReceiver() {
        // Local broadcasts reach only receivers inside this app process.
        IntentFilter filter = new IntentFilter(); //本地动态注册
        filter.addAction("com.netease.railwayticket.checkUpdate");

        try {
            LocalBroadcastManager.getInstance(context).registerReceiver(
                    updateReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the context stored by initialize; any failure is only logged.
     */
    public void unregisterUpdateReceiver() {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(
                    updateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
