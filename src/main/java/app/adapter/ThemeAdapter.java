package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.landscapepkmaster.activity.UnityPlayerActivity;
import com.example.landscapepkmaster.appliaction.MyApplication;
import com.example.landscapepkmaster.view.RoundProgressTextView;
import com.pkmaster.pkfilms.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;

import ads.InterstitialAdManager;
import app.fragment.ThemeGridFragment;
import app.log.AppLog;
import app.log.FileCrypto;
import app.log.StorageHelper;
import app.model.ThemeItem;
import app.theme.ThemeJsonParser;
import app.theme.ThemeDownloader;
import app.util.FileUtils;

/**
 * Theme grid. Tapping a downloaded theme applies it and sends a message to Unity. Tapping any
 * other theme starts a download when the network is available.
 */
public class ThemeAdapter extends RecyclerView.Adapter {

    public ArrayList themes;
    public StorageHelper pathHelper;
    public ThemeGridFragment fragment;
    public int pageType = -1;
    public String categoryName = "";
    public String downloadTag;
    public FileCrypto fileCrypto;
    public Context context;

    public InterstitialAdManager adManager;

    /**
     * Cleared by each applyTheme and filled by findBundleFiles, so a theme folder lacking an .mp3
     * or .unity3d file leaves its path null.
     */
    public String bundlePath, audioPath;

    public final void loadInterstitialAd() {


        String remoteKey = "remote_main_activity_adapter_inter_ad_on_off";
        String adUnitId = "remote_inter_id";

        adManager = new InterstitialAdManager(((Activity) context));
        adManager.loadAd(remoteKey, adUnitId );

        adManager.setListener(new InterstitialAdManager.InterstitialListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
                downloadAssetBundle();
            }

            @Override
            public void onAdFailed() {
                downloadAssetBundle();
            }
        });

    }

    public final void downloadAssetBundle() {

        // Calls method DownloadAssetBundle on the Unity object "AssetBundle" with downloadTag as
        // the argument. The tag is null until applyTheme has run.
        UnityPlayer.UnitySendMessage("AssetBundle", "DownloadAssetBundle", downloadTag);
    }

    public ThemeAdapter(ThemeGridFragment fragment, ArrayList themes,Context context) {
        this.fragment = fragment;
        this.pathHelper = new StorageHelper();
        this.themes = themes;
        // The fragment must not be null here, although bindItem checks for null later.
        this.fileCrypto = new FileCrypto(this.fragment.context);
        this.context = context;

        loadInterstitialAd();
    }


    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public LinearLayout itemLayout;
        public RoundProgressTextView progressText;
        // Your holder should contain a member variable
        // for any view that will be set as you render a row

        public ThemeViewHolder(View itemView) {
            // We also create a constructor that accepts the entire item row
            // and does the view lookups to find each subview
            super(itemView);
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            image = itemView.findViewById(R.id.ivImage);
            itemLayout = itemView.findViewById(R.id.llMain);
            progressText=itemView.findViewById(R.id.donut_progress);

        }
    }


    /**
     * viewType is ignored. Items reported as ads (type 1) get the same theme row.
     */
    @Override
    public ThemeAdapter.ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppLog.debug("FBAds", "View Type : " + viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_preview_theme_items, parent, false);
        return new ThemeViewHolder(view);
    }


    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(position, (ThemeAdapter.ThemeViewHolder) holder);
        }


    public void bindItem(int position, ThemeAdapter.ThemeViewHolder holder){
        try {
            final ThemeItem theme = (ThemeItem) themes.get(position);
            int progressDownloadSize=(theme.getFileSize()+theme.getBundleSize())/1024;

            // Progress is visible only for a theme that is downloading and not yet downloaded. It
            // is set GONE in both other cases because holders are recycled.
            if(!theme.isAvailableOffline()){
                if(theme.isDownloading()){
                    holder.progressText.setVisibility(View.VISIBLE);
                }
                else{
                    holder.progressText.setVisibility(View.GONE);
                }
            }else{
                holder.progressText.setVisibility(View.GONE);
            }

            // Glide is tied to the fragment's lifecycle. With no fragment, the image keeps
            // whatever the recycled holder showed.
            if (this.fragment != null) {
                Glide.with(this.fragment).load(Uri.parse(theme.getImageUrl())).into(holder.image);
            }


            // applyTheme stores the applied theme's name in MyApplication.appliedThemeName. The row
            // with that name is drawn selected.
            if (!MyApplication.appliedThemeName.equals(theme.getName()))
                holder.itemLayout.setSelected(false);
            else
                holder.itemLayout.setSelected(true);

            holder.image.setOnClickListener(
                    new View.OnClickListener(){
                        @Override
                        public void onClick(View view){

                            MyApplication.actionCount++;

                            AppLog.debug("tag1", "ItemName : " + theme.getName());

                            //Get themeName and check folder and file exist or not
                            String folderName = theme.getName();

                            AppLog.debug("SPSP","SongDisplayName = " + folderName);

                            // The extracted folder and the downloaded archive both live directly
                            // under the storage root.
                            File folder = new File(pathHelper.getRootPath() + File.separator + folderName);

                            String  fileUrl= theme.getArchiveUrl();
                            // Keeps the last URL segment, so ".../themes/rain.zip" gives
                            // "rain.zip". A URL without "/" gives lastIndexOf -1, so the whole
                            // string is used.
                            String fileName = fileUrl.substring(fileUrl.lastIndexOf("/")+1);
                            File file = new File(pathHelper.getRootPath() + File.separator + fileName);

                            //  Song Display Name = Theme Name
                            theme.setThemeName(folderName);
                            //Folder path = Folder Path
                            theme.setFolderPath(folder.getParent());
                            //  ZIPfile path = File path
                            theme.setArchivePath(file.getAbsolutePath());
                            theme.setFileName(fileName);
                            if (theme.isAvailableOffline()) {
                                applyTheme(theme);
                            }
                            else {
                                if (ThemeJsonParser.isNetworkAvailable(fragment.getActivity())) {

                                    // Only one download starts while MyApplication.downloadInProgress
                                    // stays true. Later taps get a "please wait" toast.
                                    if (!MyApplication.downloadInProgress) {
                                        MyApplication.downloadInProgress = true;
                                        new ThemeDownloader( theme);
                                    } else {
                                        Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(R.string.please_wait_untill), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(R.string.no_internet_con), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void setCategory(String categoryName, int pageType) {
        this.categoryName = categoryName;
        this.pageType = pageType;
    }

    //apply theme
    public final void applyTheme(ThemeItem item) {

        bundlePath = null;
        audioPath = null;
        try {
            // The theme's files are read from folderPath/name, the folder the zip unpacks into, as
            // on the home list and the preview grid, which share the download folder.
            String folderPath = item.getFolderPath() + File.separator + item.getName();

            File folder = new File(folderPath);

            String fPath = item.getArchivePath();
            File file = new File(fPath);

            String bPath = item.getEncryptedPath();
            File bFile = new File(bPath);

            // With no extracted folder, the archive is copied out. If it is missing, the backup is
            // first decrypted to the archive path. When neither exists, nothing is extracted and
            // the bundle paths stay null.
            if (!folder.exists()) {
                //file path
                if (file.exists()) {
                    FileUtils.extractZip(file, new File(item.getFolderPath()));
                    findBundleFiles(folderPath);
                } else if (bFile.exists()) {
                    fileCrypto.decryptFile(bFile, file);
                    FileUtils.extractZip(file, new File(item.getFolderPath()));
                    findBundleFiles(folderPath);
                }
            } else {
                findBundleFiles(folderPath);
            }
        } catch (Exception e) {
            Log.d("ThemeBundleClick", "ThemeClick Ex -> " + e.getMessage());
            e.printStackTrace();
        }
        // A failure above, or a missing bundle or audio file, hands nothing to Unity.
        if (bundlePath == null || audioPath == null) {
            return;
        }

        AppLog.debug("ThemeCall","UseTheamIndex Call");

        AppLog.error("useTheameOnIdx", " " + item.getName());
        // Seven fields joined by '?': themeId, bundlePath, audioPath, index, category, version,
        // then 1 if locked else 0. Example: "12?/r/a.unity3d?/r/a.mp3?3?love?2?0".
        downloadTag = item.isPremium() ? item.getId() + "?" + this.bundlePath + "?" + this.audioPath + "?" + item.getIndex() + "?" + item.getCategory()+ "?" + item.getVersion()+ "?1" : item.getId() + "?" + this.bundlePath + "?" + this.audioPath + "?" + item.getIndex() + "?" + item.getCategory()+ "?" + item.getVersion()+ "?0";
        // getIndex must parse as an int. Entries at positions at or above index are passed to
        // removeItem. i-- re-checks the same position, which relies on each call shortening the
        // list. With 5 entries and index "2", positions 2 to 4 go and 2 remain.
        if (MyApplication.selectedImages.size() > 0 && Integer.parseInt(item.getIndex()) < MyApplication.selectedImages.size()) {
            for (int i = 0; i <= MyApplication.selectedImages.size() - 1; i++) {
                if (i > Integer.parseInt(item.getIndex()) - 1) {
                    MyApplication.getInstance().removeItem(i);
                    i--;
                }
            }
        }
        AppLog.debug("TagFinal", "->" + downloadTag);

        // Recorded so bindItem highlights this theme after the refresh below.
        MyApplication.appliedThemeName = item.getName();

        try {
            // llBottom is a static field and may not be set yet. Any exception here is ignored
            // so the Unity message is still sent.
            if(UnityPlayerActivity.llBottom!=null)
            UnityPlayerActivity.llBottom.setVisibility(View.VISIBLE);
        }catch (Exception e){

        }

        UnityPlayer.UnitySendMessage("AssetBundle", "DownloadAssetBundle", downloadTag);

        notifyDataSetChanged();
    }

    public final void findBundleFiles(String folderPath){
        try {
            File folder = new File(folderPath);

            File[] listOfFiles = folder.listFiles();
            // listFiles returns null when the folder is missing or is not a directory.
            if (listOfFiles != null) {
                for (File file : listOfFiles) {
                    if (file.isFile()) {
                        // Matching uses contains, not a suffix test. When several files match, the
                        // last one in listing order wins, and that order is not specified.
                        if (file.getAbsolutePath().contains(".mp3")) {
                            audioPath = file.getAbsolutePath();
                        }else if (file.getAbsolutePath().contains(".unity3d")){
                            bundlePath = file.getAbsolutePath();
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public int getItemViewType(int position) {

        AppLog.debug("FBAds", "is Ad : " + ((ThemeItem) themes.get(position)).isAd());

        // Ad items report type 1, but they are still bound as themes.
        if (((ThemeItem) themes.get(position)).isAd())
            return 1;
        else
            return 0;
    }
}
