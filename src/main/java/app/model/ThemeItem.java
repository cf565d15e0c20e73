package app.model;

/**
 * One theme of the catalogue, as ThemeJsonCache.parseThemeItems fills it from the cached JSON,
 * plus its download state. The lists and adapters read some properties under their own names
 * (getName for the theme name, getArchiveUrl for the bundle URL, getIndex for the number of
 * images...); each such name reads the one field the parser writes.
 */
public class ThemeItem {
    public int id;
    public boolean premium;
    public String thumbnailBig;
    public String themeName;
    public String gameObjectName;
    public String bundleUrl;
    public String noOfImages;
    public String height;
    public String width;
    public String videoOrCard;
    public String themeCounter;
    public int bundleSize;
    public String appVersion;
    public boolean is3D;
    public String soundPath;
    public String bundleFileName;
    public String bundleFilePath;
    public String basePath;
    public String zipPath;
    public String songPath;
    // The song ships inside the bundle's zip, so no size of its own comes with a theme.
    public int songSize;
    // Set for ad rows mixed into a list; catalogue themes are never ads.
    public boolean ad;
    public boolean downloading;
    public boolean availableOffline;
    public int progress;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * "Is_Preimum" comes as text; "1" or "true" marks a premium (locked) theme.
     */
    public void setPremium(String premium) {
        this.premium = "1".equals(premium) || "true".equalsIgnoreCase(premium);
    }

    public boolean isPremium() {
        return premium;
    }

    public void setThumbnailBig(String thumbnailBig) {
        this.thumbnailBig = thumbnailBig;
    }

    public String getImageUrl() {
        return thumbnailBig;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public String getName() {
        return themeName;
    }

    public void setGameObjectName(String gameObjectName) {
        this.gameObjectName = gameObjectName;
    }

    // The tag sent to Unity names the object to load from the bundle in its category slot.
    public String getCategory() {
        return gameObjectName;
    }

    public void setThemeBundle(String themeBundle) {
        this.bundleUrl = themeBundle;
    }

    public void setBundleUrl(String bundleUrl) {
        this.bundleUrl = bundleUrl;
    }

    public String getArchiveUrl() {
        return bundleUrl;
    }

    public void setNoOfImages(String noOfImages) {
        this.noOfImages = noOfImages;
    }

    public String getIndex() {
        return noOfImages;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setVideoOrCard(String videoOrCard) {
        this.videoOrCard = videoOrCard;
    }

    public void setThemeCounter(String themeCounter) {
        this.themeCounter = themeCounter;
    }

    public String getDescription() {
        return themeCounter;
    }

    public void setBundleSize(int bundleSize) {
        this.bundleSize = bundleSize;
    }

    public int getBundleSize() {
        return bundleSize;
    }

    // The downloaded file is the bundle's zip, so its expected length is the bundle size.
    public int getFileSize() {
        return bundleSize;
    }

    public int getSongSize() {
        return songSize;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getVersion() {
        return appVersion;
    }

    public void set3D(boolean is3D) {
        this.is3D = is3D;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }

    public void setFileName(String fileName) {
        this.bundleFileName = fileName;
    }

    public String getFileName() {
        return bundleFileName;
    }

    public void setBundleFilePath(String bundleFilePath) {
        this.bundleFilePath = bundleFilePath;
    }

    public String getFilePath() {
        return bundleFilePath;
    }

    public void setFolderPath(String folderPath) {
        this.basePath = folderPath;
    }

    public String getFolderPath() {
        return basePath;
    }

    public void setArchivePath(String archivePath) {
        this.zipPath = archivePath;
    }

    public String getArchivePath() {
        return zipPath;
    }

    public void setSongPath(String songPath) {
        this.songPath = songPath;
    }

    public String getEncryptedPath() {
        return songPath;
    }

    public boolean isAd() {
        return ad;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isAvailableOffline() {
        return availableOffline;
    }

    public void setAvailableOffline(boolean availableOffline) {
        this.availableOffline = availableOffline;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
