/*
 * Adds a soundtrack to a recorded video and reports the result to Unity. cutAndAddAudio prepares
 * the audio on a worker thread: it copies a bundled asset or takes a file path, repeats the audio
 * by raw byte concatenation until it is at least as long as the video, and cuts it with an
 * external ffmpeg process to the video's whole-second length. addAudioAsync runs on another thread
 * and marks the video as ready. The two threads meet through flags on MyApplication and
 * claimMerge, and whichever sees both flags set does the merge. That merge uses muxAudioIntoVideo,
 * or the ffmpeg join stored in lastCommand when the cut output has no readable length. State
 * passes through static fields, so setContext must have run before durations are probed or
 * progress is parsed.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.example.landscapepkmaster.appliaction.MyApplication;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ffmpeg.AbiFileNames;
import ffmpeg.ProcessUtil;

import app.log.AppLog;

/**
 * All members are static, so a second job started before the first ends reads and changes the same
 * paths, flags and progress values.
 */
public abstract class AudioVideoMerger {
    /**
     * Set by setContext from cutAndAddAudio; probeDuration passes it to MediaPlayer.create, and
     * execFfmpeg casts it to Activity while cutState is 1.
     */
    public static Context context;
    /**
     * 0 while the audio is being prepared and 1 from just before the cut command runs; only at 1
     * does execFfmpeg parse ffmpeg output for progress.
     */
    public static int cutState;
    /**
     * The cut length in whole seconds, used as the denominator of the percentage in parseProgress.
     */
    public static float totalDuration;
    public static String lastMessage;
    /**
     * Audio currently being worked on: temp.mp3 for an asset, the caller's path otherwise, and
     * then input.mp3 once the audio has been repeated.
     */
    public static String currentAudioPath;
    public static File tempDir = new File(MyApplication.pkFilmDir.getAbsolutePath(), ".tempVideo");
    /**
     * Matches ffmpeg status text such as time=00:01:30.50; the unescaped dot before the hundredths
     * matches any character.
     */
    public static String timeRegex = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    /**
     * Returned by parseProgress for lines without time=, so the reported progress holds its value
     * between ffmpeg status lines.
     */
    public static float lastProgress = 0.0f;
    public static File listFile = new File(tempDir, "input.txt");
    /**
     * Target of the repeat step, where whole copies of the audio are appended one after another.
     */
    public static File inputAudioFile = new File(tempDir, "input.mp3");
    public static File tempAudioFile = new File(tempDir, "temp.mp3");
    /**
     * Holds the ffmpeg join command that cutAndAddAudio stores, so addAudioAsync can run it if
     * that thread ends up merging.
     */
    public static String[] lastCommand = new String[0];
    /**
     * Length of the cut output in seconds; zero or less selects the ffmpeg join instead of
     * MediaMuxer.
     */
    public static float audioDurationSec = 0.0f;
    /**
     * Set to 0 when a merge runs, in muxAudioIntoVideo or after the fallback join in
     * addAudioAsync.
     */
    public static int pendingJobs = 0;

    public static Context getContext() {
        return context;
    }

    /**
     * Sets mergeClaimed for the one thread that gets to merge; the other one then sees it set.
     */
    public static synchronized boolean claimMerge() {
        // The method is synchronized on the class, so this test and the set below run as one step:
        // the first caller gets true and every later caller gets false while mergeClaimed stays
        // true.
        if (MyApplication.mergeClaimed) {
            return false;
        }
        MyApplication.mergeClaimed = true;
        return true;
    }

    /**
     * Runs the ffmpeg join used when the cut could not be probed and tells Unity how it went. The
     * recorded video is deleted once the film exists.
     */
    public static void joinWithFfmpeg(String[] joinCommand, String finalPath, String videoPath) {
        // Blocks until the ffmpeg process ends; passing true only makes the UI-thread callback log
        // a line.
        runFfmpeg(joinCommand, true);
        AppLog.debug("FFmpeg", "Complete Execute");
        // A failed join (no cut, no ffmpeg) writes no film.
        if (new File(finalPath).exists()) {
            // Success and failure go to different Unity objects, ShowToast and addAudio, and the
            // method name is passed as the message.
            UnityPlayer.UnitySendMessage("ShowToast", "addAudioSuccess", "1");
            new File(videoPath).delete();
        } else {
            UnityPlayer.UnitySendMessage("addAudio", "addAudioFail", "0");
        }
    }

    public static Context setContext(Context context) {
        AudioVideoMerger.context = context;
        return context;
    }

    public static File getTempDir() {
        return tempDir;
    }

    public static File getTempAudioFile() {
        return tempAudioFile;
    }

    /**
     * Gives the length in milliseconds, or 0 when the file cannot be opened.
     */
    public static int readDuration(String audioInputPath) {
        return probeDuration(audioInputPath);
    }

    public static File getInputAudioFile() {
        return inputAudioFile;
    }

    public static String[] getLastCommand() {
        return lastCommand;
    }

    public static String[] setLastCommand(String[] stringArray) {
        AudioVideoMerger.lastCommand = stringArray;
        return stringArray;
    }


    /**
     * Runs synchronously on the caller's thread; the callers here are already on worker threads.
     */
    public static void runFfmpeg(final String[] strArr, final boolean z) {
        execFfmpeg(strArr, z);
    }


    public static void addAudioAsync(Context context, String audioInput, String videolocalPath, String outPut, String job) {


        // Runs off the calling thread; it blocks only itself if it ends up doing the merge.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppLog.debug("VideoTimeXYZ", " vidoe Input : " + videolocalPath);
                AppLog.debug("VideoTimeXYZ", " audioInput  : " + audioInput);
                AppLog.debug("VideoTimeXYZ", " audioInput Pass  : " + MyApplication.cutAudioPath);
                // Built the same way from outPut as the path in cutAndAddAudio, so both threads
                // name the same output file whichever one merges.
                String finalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_MOVIES + File.separator + MyApplication.folderName + File.separator + outPut;

                // addAudioAsync and cutAndAddAudio run on separate threads and meet through these
                // flags. videoReady is set here and audioCutDone is set once the audio cut has finished.
                // Whichever thread sees both and finds mergeClaimed false sets mergeClaimed and does the
                // merge, so the other one skips it. The flags are volatile and claimMerge sets
                // mergeClaimed atomically, so exactly one of the two threads merges.
                MyApplication.videoReady = true;
                // If the cut has not finished yet, this thread does nothing more, and
                // cutAndAddAudio merges later once it sees videoReady.
                if (MyApplication.audioCutDone) {
                    if (claimMerge()) {
                        if (MyApplication.cutAudioPath != null) {
                            String cutAudioPath = MyApplication.cutAudioPath;

                            AppLog.debug("FFmpeg", "Simple Demo Call");
                            // If muxing fails, muxAudioIntoVideo has already sent addAudioFail to
                            // Unity, so only success is reported here.
                            boolean muxed = muxAudioIntoVideo(videolocalPath, cutAudioPath, finalPath);
                            if (muxed) {
                                UnityPlayer.UnitySendMessage("ShowToast", "addAudioSuccess", "1");
                            }
                            // The source video is deleted only when the merge succeeded; the audio
                            // file is deleted either way.
                            File f1 = new File(finalPath);
                            if (muxed && f1.exists()) {
                                File f = new File(videolocalPath);
                                f.delete();
                            }
                            File f = new File(cutAudioPath);
                            if (f.exists()) {
                                f.delete();
                            }
                        } else {
                            // cutAudioPath is null when the cut audio probed as zero length, so the
                            // stored ffmpeg join command is run instead of the MediaMuxer path.
                            joinWithFfmpeg(getLastCommand(), finalPath, videolocalPath);
                            // joinWithFfmpeg leaves pendingJobs unchanged, unlike
                            // muxAudioIntoVideo, so it is cleared here.
                            pendingJobs = 0;
                        }
                    }
                } else {
                    AppLog.debug("VideoTime", "Audio Not Ready");

                }
            }
        }).start();
    }

    /**
     * MediaPlayer.create gives null when the source cannot be prepared, and any exception is
     * printed; both cases return 0. The player is released right after its duration, in
     * milliseconds, is read. The static context must already be set.
     */
    public static int probeDuration(String path) {
        try {
            MediaPlayer create = MediaPlayer.create(context, Uri.parse(path));
            if (create != null) {
                int duration = create.getDuration();
                create.release();
                return duration;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static float parseProgress(String str) {
        Matcher matcher = Pattern.compile(timeRegex).matcher(str);
        // Empty lines and lines without time= leave lastProgress unchanged; the matcher is built
        // before this check but is only used after it.
        if (TextUtils.isEmpty(str) || !str.contains("time=")) {
            return lastProgress;
        }
        float f = 0.0f;
        // When a line holds several matches, the last one decides the value.
        while (matcher.find()) {
            String group = matcher.group();
            // This takes the HH:MM:SS.xx text after the '='.
            String[] split = group.substring(group.lastIndexOf('=') + 1).split(":");
            // Example: time=00:01:30.50 splits into 00, 01 and 30.50, giving 0*3600 + 1*60 + 30.5
            // = 90.5 seconds; with totalDuration 181 the result is 50.0 percent.
            f = ((Float.valueOf(split[0]) * 3600) + (Float.valueOf(split[1]) * 60) + Float.valueOf(split[2])) * 100 / totalDuration;
        }
        lastProgress = f;
        return f;
    }

    public static void execFfmpeg(final String[] strArr, final boolean z) {
        Process process = null;
        try {
            // exec with an array passes each element as a separate argument without a shell, so
            // paths containing spaces need no quoting.
            process = Runtime.getRuntime().exec(strArr);

            // Keep reading ffmpeg's error output until the process has finished
            while (!ProcessUtil.isCompleted(process)) {
                // ffmpeg writes its status and progress to standard error; reading it here also
                // drains the pipe while the process runs.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    AppLog.debug("FFmpeg", "line : " + readLine);
                    if (cutState == 1) {
                        float parseProgress = parseProgress(readLine);
                        // The percentage is only logged. Context must be an Activity here, or the
                        // cast throws ClassCastException, which the IOException catch does not
                        // handle.
                        AppLog.debug("FFmpeg", "" + String.format(Locale.ENGLISH, "%.2f", parseProgress));
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (z) {
                                    AppLog.debug("ffmpeg", "when flag is true");
                                }
                            }
                        });
                    }
                }
            }
            AppLog.debug("FFmpeg", "Process Complete");
        } catch (IOException e) {
            AppLog.debug("FFmpeg", "FFmpeg Error : " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs whether the process ended normally or exec or a read threw; process is still
            // null if exec itself failed.
            ProcessUtil.destroy(process);
        }
    }



    /**
     * videoName is a file inside pkFilmPath, outPut is the film's name under Movies/folderName,
     * videoDuration is the video length in seconds as a decimal string, and fromSdcard "0" marks
     * audioInput as an asset name.
     */
    public static void cutAndAddAudio(Context con, String audioInput, String videoName, String outPut, String fromSdcard, String videoDuration) {

        AppLog.debug("VideoTime", "audioInput default  :" + audioInput);
        AppLog.debug("VideoTime", "videoInput1  :" + videoName);

        new Thread(new Runnable() {
            public int probeResult = 0;

            @Override
            public void run() {

                try {
                    // Resets the per-job static state first; cutState 0 keeps progress parsing off
                    // while the audio is copied and repeated.
                    AudioVideoMerger.lastMessage = "";
                    AudioVideoMerger.cutState = 0;
                    String inputVideoPath = MyApplication.pkFilmPath + File.separator + videoName;
                    String videoPath1 = Environment.getExternalStorageDirectory() + java.io.File.separator + Environment.DIRECTORY_MOVIES;
                    File folderFile1 = new File(videoPath1);
                    if (!folderFile1.exists()) {

                        folderFile1.mkdir();
                    }
                    AppLog.error("moveFile", folderFile1.getAbsolutePath() + "  " + folderFile1.exists());
                    // The folderName directory is created with mkdir, which needs an existing
                    // parent, so Movies is created first above.
                    String videoPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MOVIES + File.separator + MyApplication.folderName;

                    File folderFile = new File(videoPath);
                    if (!folderFile.exists()) {

                        folderFile.mkdir();
                    }
                    String finalPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MOVIES + File.separator + MyApplication.folderName + File.separator + outPut;

                    // Must run before getContext and readDuration below, because both use the
                    // static context.
                    setContext(con);
                    InputStream stream1 = null;
                    // fromSdcard "0" means audioInput names a bundled asset, which is copied to
                    // temp.mp3. Any other value means it is already a file path.
                    if (fromSdcard.equals("0")) {

                        // Copy the bundled asset audio into the temp file
                        if (!AudioVideoMerger.getTempDir().exists()) {
                            AudioVideoMerger.getTempDir().mkdirs();
                        }
                        if (AudioVideoMerger.getTempAudioFile().exists()) {
                            AbiFileNames.deleteFile(AudioVideoMerger.getTempAudioFile());
                        }

                        try {
                            stream1 = AudioVideoMerger.getContext().getAssets().open(audioInput);
                        } catch (IOException e3) {
                            e3.printStackTrace();
                        }
                        FileOutputStream fup = null;
                        try {
                            fup = new FileOutputStream(AudioVideoMerger.getTempAudioFile());
                        } catch (FileNotFoundException e3) {
                            e3.printStackTrace();
                        }
                        byte[] buffer = new byte[1024];
                        int bytesRead;
                        try {
                            // Copies in 1 KiB chunks; the > 0 test stops at end of stream, where
                            // read returns -1.
                            while ((bytesRead = stream1.read(buffer)) > 0) {
                                fup.write(buffer, 0, bytesRead);

                            }
                        } catch (IOException e3) {
                            e3.printStackTrace();
                        }
                    }
                    if (fromSdcard.equals("0")) {
                        AudioVideoMerger.currentAudioPath = AudioVideoMerger.getTempAudioFile().getAbsolutePath();
                    } else {

                        AudioVideoMerger.currentAudioPath = audioInput;
                    }
                    // A videoDuration that is not a number throws NumberFormatException, which
                    // neither catch block below handles.
                    float durationSeconds = Float.parseFloat(videoDuration);

                    int audioDuration = AudioVideoMerger.readDuration(AudioVideoMerger.currentAudioPath);
                    // 0 means the audio could not be read, so there is no song to put on the video.
                    if (audioDuration <= 0) {
                        UnityPlayer.UnitySendMessage("addAudio", "addAudioFail", "0");
                        return;
                    }

                    // The cast applies before the multiplication, so fractions are dropped: "7.9"
                    // becomes 7 * 1000 = 7000 ms.
                    int videoMiliDuration = (int) durationSeconds * 1000;

                    try {
                        probeResult = AudioVideoMerger.readDuration(AudioVideoMerger.currentAudioPath);
                    } catch (Exception e4) {
                        e4.printStackTrace();
                    }

                    // Audio shorter than the video: repeat it until it covers the video length
                    if (videoMiliDuration > audioDuration) {
                        AppLog.info("ABC", "Join");

                        int copies = 1;
                        if (videoMiliDuration > audioDuration) {
                            // Integer division drops the remainder, and the + 1 makes up for it:
                            // 25000 ms of video and 10000 ms of audio give 25000 / 10000 + 1 = 3
                            // copies, or 30000 ms.
                            copies = videoMiliDuration / audioDuration + 1;
                        }
                        if (!AudioVideoMerger.getTempDir().exists()) {
                            AudioVideoMerger.getTempDir().mkdir();
                        }

                        if (getInputAudioFile().exists()) {
                            AudioVideoMerger.getInputAudioFile().delete();
                        }

                        OutputStream outp = null;
                        try {
                            // Opened in append mode on a file that was just deleted, so it starts
                            // empty and each copy lands after the one before.
                            outp = new FileOutputStream(new File(Objects.requireNonNull(AudioVideoMerger.getInputAudioFile()).getAbsolutePath()), true);
                        } catch (FileNotFoundException e3) {
                            AppLog.debug("CutAudioException", "Ex 1 -> " + e3.getMessage());
                            e3.printStackTrace();
                        }
                        byte[] buf = new byte[1024];

                        for (int i = 0; i < copies; i++) {
                            try {
                                // Each pass rereads the whole source, and the copies are joined as
                                // raw bytes with no re-encoding; ffmpeg reads the result in the
                                // cut step.
                                InputStream is = new FileInputStream(AudioVideoMerger.currentAudioPath);
                                int len;
                                while ((len = is.read(buf)) != -1) {
                                    outp.write(buf, 0, len);
                                    outp.flush();
                                }
                                is.close();
                            } catch (IOException e2) {
                                AppLog.debug("CutAudioException", "Ex 2 -> " + e2.getMessage());
                                e2.printStackTrace();
                            }
                        }
                        if (null != outp) {
                            try {
                                outp.close();
                            } catch (IOException e2) {
                                AppLog.debug("CutAudioException", "Ex 3 -> " + e2.getMessage());
                                e2.printStackTrace();
                            }
                        }
                        // Later steps, including the cut command built below, read the repeated
                        // audio from here.
                        AudioVideoMerger.currentAudioPath = AudioVideoMerger.getInputAudioFile().getAbsolutePath();
                    }
                    AppLog.debug("VideoTime", "Calculate Video Duretion: " + videoMiliDuration);
                    // The timestamp in the name keeps each cut file distinct inside pkFilmPath.
                    String outputAudioPath = MyApplication.pkFilmPath + File.separator + "cut_" + System.currentTimeMillis() + "_audio.m4a";
                    // From here on, execFfmpeg turns ffmpeg's time= lines into a percentage of
                    // totalDuration.
                    AudioVideoMerger.cutState = 1;
                    int durSec = videoMiliDuration / 1000;

                    AppLog.debug("VideoTime", "Audio input : " + AudioVideoMerger.currentAudioPath);
                    AudioVideoMerger.totalDuration = durSec;
                    AppLog.debug("audioCutsscc", "Audio");


                    // -y overwrites an existing file, -ss 00 starts at the beginning and -to stops
                    // at durSec seconds; for a 7-second video the cut covers 0 to 7 s and is
                    // written as m4a.
                    String[] audioCutCMD = new String[]{AbiFileNames.getFfmpegPath(AudioVideoMerger.getContext()), "-y", "-i", AudioVideoMerger.currentAudioPath, "-ss", "00", "-to", String.valueOf(durSec), outputAudioPath};
                    // -shortest ends the film at the shorter of the two inputs; this command is
                    // run only when the cut's length cannot be read.
                    String[] finaljoinCMD = new String[]{AbiFileNames.getFfmpegPath(AudioVideoMerger.getContext()), "-i", inputVideoPath, "-i", outputAudioPath, "-qscale", "0", "-shortest", finalPath};


                    AppLog.debug("VideoTime", "finalAudioPath -> " + AudioVideoMerger.currentAudioPath);
                    // Stored before the cut runs, so addAudioAsync finds it if it takes the
                    // fallback merge.
                    AudioVideoMerger.setLastCommand(finaljoinCMD);
                    AudioVideoMerger.runFfmpeg(audioCutCMD, false);

                    try {
                        // readDuration returns milliseconds, which the next line turns into
                        // seconds, so 7000 becomes 7.0; it is 0 when the cut file cannot be
                        // opened.
                        AudioVideoMerger.audioDurationSec = AudioVideoMerger.readDuration(outputAudioPath);
                        AudioVideoMerger.audioDurationSec = AudioVideoMerger.audioDurationSec / 1000.0f;
                        AppLog.debug("FFmpeg", "is Ready Audio : " + AudioVideoMerger.audioDurationSec);
                    } catch (Exception e) {
                        AppLog.debug("CutAudioException", "Ex 4 -> " + e.getMessage());
                        e.printStackTrace();
                    }


                    try {
                        // A zero or negative length means the cut output could not be probed.
                        // cutAudioPath is cleared so that the ffmpeg join is used instead: here if
                        // addAudioAsync has already set videoReady, otherwise in addAudioAsync.
                        if (AudioVideoMerger.audioDurationSec <= 0.0f) {

                            MyApplication.cutAudioPath = null;
                            MyApplication.audioCutDone = true;
                            // claimMerge is called only after videoReady is seen true, so this
                            // thread claims the merge only once both sides are done.
                            if (MyApplication.videoReady && claimMerge()) {
                                AudioVideoMerger.joinWithFfmpeg(finaljoinCMD, finalPath, inputVideoPath);
                            }
                        } else {

                            // cutAudioPath is set before audioCutDone, so addAudioAsync never sees the flag
                            // without the path.
                            MyApplication.cutAudioPath = outputAudioPath;
                            MyApplication.audioCutDone = true;

                            // Merges here only if addAudioAsync has already set videoReady; otherwise
                            // addAudioAsync merges when it runs.
                            if (MyApplication.videoReady) {
                                if (claimMerge()) {
                                    AppLog.debug("makeCallSimpleDemo", "SimpleDemoCallFrom -> prepareSongForVideo");
                                    // The cut file goes on the video and is deleted afterwards.
                                    if (AudioVideoMerger.muxAudioIntoVideo(inputVideoPath, outputAudioPath, finalPath)) {
                                        // On failure, muxAudioIntoVideo has already reported
                                        // addAudioFail to Unity.
                                        UnityPlayer.UnitySendMessage("ShowToast", "addAudioSuccess", "1");
                                    }
                                    AppLog.debug("makeCallSimpleDemo", "Song Added");
                                    new File(finalPath).exists();
                                    // The cut file is deleted whether or not muxing succeeded;
                                    // this branch leaves the recorded video in place, unlike
                                    // addAudioAsync.
                                    File f = new File(outputAudioPath);
                                    if (f.exists()) {
                                        File f2 = new File(outputAudioPath);
                                        f2.delete();
                                    }
                                }
                            } else {
                                AppLog.debug("margeAudioVideo", "Video Not Ready");
                            }
                        }
                    } catch (Resources.NotFoundException e3) {
                        // Only Resources.NotFoundException is caught, here and in the outer block;
                        // any other runtime exception ends the thread without a message to Unity.
                        e3.printStackTrace();
                        AppLog.debug("CutAudioException", "AddAudio Faile 3" + e3.getMessage());
                        UnityPlayer.UnitySendMessage("addAudio", "addAudioFail", "0");
                    }
                } catch (Resources.NotFoundException e3) {
                    e3.printStackTrace();
                    AppLog.debug("CutAudioException", "AddAudio Faile 3" + e3.getMessage());
                    UnityPlayer.UnitySendMessage("addAudio", "addAudioFail", "0");
                }
            }
        }).start();
    }


    /**
     * Returns true once the film is written; on failure Unity hears addAudioFail and false is
     * returned.
     */
    public static boolean muxAudioIntoVideo(final String inputVideoPath, final String inputAudioPath, String resultAudioVideoPath) {

        AppLog.error("VideoTime", "InVid  : " + inputVideoPath + " InAud : " + inputAudioPath + " outPutPath : " + resultAudioVideoPath);
        AppLog.error("VideoTime", "InVid  : " + new File(inputVideoPath).exists());
        AppLog.error("VideoTime", "InAud  : " + new File(inputAudioPath).exists());
        AppLog.error("VideoTime", "outPutPath  : " + new File(resultAudioVideoPath).exists());

        // Cleared as soon as a merge starts, before any step that can fail.
        pendingJobs = 0;
        try {
            File resultFile = new File(resultAudioVideoPath);
            // createNewFile makes an empty file only if none exists, and MediaMuxer then writes
            // the MP4 into that path.
            resultFile.createNewFile();

            String outputFile = resultFile.getAbsolutePath();
            MediaExtractor videoExtractor = new MediaExtractor();

            File fpu = new File(inputVideoPath);
            // The video is opened through a file descriptor covering its full length, while the
            // audio below is opened by path.
            videoExtractor.setDataSource(new FileInputStream(fpu).getFD(), 0, fpu.length());
            MediaExtractor audioExtractor = new MediaExtractor();

            audioExtractor.setDataSource(inputAudioPath);
            MediaMuxer muxer = new MediaMuxer(outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Track 0 is taken as the video track without checking its MIME type.
            videoExtractor.selectTrack(0);
            MediaFormat videoFormat = videoExtractor.getTrackFormat(0);
            // MediaMuxer requires all tracks to be added before start is called.
            int videoTrack = muxer.addTrack(videoFormat);

            int audioTrack = 0;
            MediaFormat audioFormat = null;
            try {
                // Pick the first audio track of the audio source
                for (int i = 0; i < audioExtractor.getTrackCount(); i++) {
                    audioFormat = audioExtractor.getTrackFormat(i);
                    // The loop stops at the first track whose MIME type begins with audio/, and
                    // only that track is selected.
                    if (audioFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                        audioExtractor.selectTrack(i);
                        audioFormat = audioExtractor.getTrackFormat(i);
                        break;
                    }
                    audioFormat = null;
                }
                // With no audio track the format is null, which addTrack refuses.
                audioTrack = muxer.addTrack(audioFormat);
            } catch (Exception e) {
                AppLog.debug("AddSound", "Error on Sound");
                // Without an audio track the samples would go into the video track.
                throw e;
            }


            // Each sample must fit in 16 MiB minus the 100-byte offset at which readSampleData
            // writes it.
            ByteBuffer inputBuffer = ByteBuffer.allocate(1024 * 1024 * 16);
            ByteBuffer audioInputBuffer = ByteBuffer.allocate(1024 * 1024 * 16);

            boolean sawEOS = false;
            boolean sawEOS2 = false;
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();

            // Both extractors start from the first sync sample, so neither track skips its
            // opening.
            videoExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

            muxer.start();
            // Every video sample is written before any audio sample; the second loop starts only
            // after this one ends.
            while (!sawEOS) {
                bufferInfo.offset = 100;
                // readSampleData returns -1 once no samples remain, which ends this loop.
                bufferInfo.size = videoExtractor.readSampleData(inputBuffer, bufferInfo.offset);

                if (bufferInfo.size < 0 || audioBufferInfo.size < 0) {
                    bufferInfo.size = 0;
                    sawEOS = true;
                } else {
                    // Timestamps and flags such as key frames are copied unchanged from the
                    // source, so the video keeps its original timing.
                    bufferInfo.presentationTimeUs = videoExtractor.getSampleTime();
                    bufferInfo.flags = videoExtractor.getSampleFlags();

                    muxer.writeSampleData(videoTrack, inputBuffer, bufferInfo);
                    videoExtractor.advance();


                }
            }
            while (!sawEOS2) {
                audioBufferInfo.offset = 100;
                audioBufferInfo.size = audioExtractor.readSampleData(audioInputBuffer, audioBufferInfo.offset);

                if (bufferInfo.size < 0 || audioBufferInfo.size < 0) {
                    audioBufferInfo.size = 0;
                    sawEOS2 = true;
                } else {
                    // The audio keeps the timestamps from the cut file, which starts at zero like
                    // the video.
                    audioBufferInfo.presentationTimeUs = audioExtractor.getSampleTime();
                    audioBufferInfo.flags = audioExtractor.getSampleFlags();
                    muxer.writeSampleData(audioTrack, audioInputBuffer, audioBufferInfo);
                    audioExtractor.advance();


                }
            }
            MyApplication.getInstance().clearCache();
            // stop finalizes the MP4 container, and release frees the muxer; the film is only
            // complete after stop.
            muxer.stop();
            muxer.release();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.debug("AddSound", "Error : " + e.getMessage());
            UnityPlayer.UnitySendMessage("addAudio", "addAudioFail", "0");
        } catch (Exception e) {
            AppLog.debug("AddSound", "Error2 : " + e.getMessage());
            e.printStackTrace();
            UnityPlayer.UnitySendMessage("addAudio", "addAudioFail", "0");
        }
        // Reached only after an exception, once Unity has been told addAudioFail.
        return false;
    }

}
