/*
 * Binds a list of chat messages to list rows, inflating one of two layouts by the message's sent
 * flag and filling text, image or video content. Images with an "http" address are fetched through
 * the shared image loader, saved to external storage, and the message's msg is rewritten to that
 * local path and persisted through TableHelper. Videos get thumbnails from background tasks, and
 * remote videos can be downloaded with progress shown on a donut view. Each video row's tasks are
 * kept in a ChatHelper appended to chatHelpers, which callers can reach through getChatHelpers.
 */
package com.veltenor.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltenor.ChatMessageHelper;
import com.veltenor.MyApplication;
import com.veltenor.R;
import com.veltenor.TableHelper;
import com.veltenor.helper.GeneralUtil;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class XMPPChatAdapter extends BaseAdapter {

    private MyApplication application;
    /**
     * Grows by one entry each time getView builds a video row; entries are never removed here, so
     * rebuilding the same row adds another entry.
     */
    private ArrayList<ChatHelper> chatHelpers = new ArrayList<>();
    /**
     * Avatar bitmaps set through setBitmap: sender goes on rows whose sent flag is false, other on
     * rows whose sent flag is true; while null, the layout's own avatar stays.
     */
    private Bitmap sender, other;
    private String imei;

    /**
     * Holds the background tasks started for one video row, so that they can be reached from
     * outside the adapter after getView returns.
     */
    public class ChatHelper {
        public showVideoThumb showVideoThumb;
        public showVideoThumb1 showVideoThumb1;
        public DownloadFileFromURL downloadFileFromURL;
    }

    /**
     * The adapter reads and changes this list directly, and addItem, remove and setList do not
     * call notifyDataSetChanged, so callers must refresh the view themselves.
     */
    private ArrayList<ChatMessageHelper> arrayList;
    private Context context;
    /**
     * Attached to every row in getView; the row's tag holds its ChatMessageHelper, so the listener
     * can tell which message was long-pressed.
     */
    private View.OnLongClickListener onLongClickListener;

    /**
     * The list is kept by reference, so later changes the caller makes to it show up on the next
     * redraw.
     */
    public XMPPChatAdapter(ArrayList<ChatMessageHelper> list, Context context, MyApplication application, View.OnLongClickListener onLongClickListener) {
        this.arrayList = list;
        this.context = context;
        this.application = application;
        this.onLongClickListener = onLongClickListener;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public ChatMessageHelper getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller affect the adapter's
     * own record of tasks.
     */
    public ArrayList<ChatHelper> getChatHelpers() {
        return chatHelpers;
    }

    public void addItem(ChatMessageHelper object) {
        arrayList.add(object);
    }

    public void remove(ChatMessageHelper chatMessageHelper) {
        arrayList.remove(chatMessageHelper);
    }

    /**
     * The passed list comes first in the result: its items are followed by the current items and a
     * new list replaces arrayList. For example, passing [a, b] while holding [c] leaves [a, b, c].
     * The passed list itself is also changed, since the current items are appended to it.
     */
    public void addAllItem(ArrayList<ChatMessageHelper> list) {
        list.addAll(arrayList);
        arrayList = new ArrayList<>(list);
    }

    /**
     * Only stores the bitmaps; rows already on screen keep their old avatars until they are built
     * again.
     */
    public void setBitmap(Bitmap sender, Bitmap other) {
        this.sender = sender;
        this.other = other;
    }

    public void setList(ArrayList<ChatMessageHelper> list) {
        arrayList = list;

    }

    /**
     * Inflates a new row on every call instead of reusing convertView, so each row's listeners and
     * tasks capture that row's own views. The message's type chooses the branch: "text", "image"
     * or "video"; any other type leaves only the avatar and the time filled in.
     */
    @Override
    @SuppressLint("DefaultLocale")
    public View getView(int position, View convertView, ViewGroup parent) {

        final ChatMessageHelper messageHelper = getItem(position);
        View rowView;
        // A message whose sent flag is false uses the current_user_chat_item layout and the sender
        // avatar; the else branch uses the other layout and avatar.
        if (!messageHelper.sent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.current_user_chat_item, null);
            try {
                // Errors while setting the avatar are logged and skipped so the rest of the row is
                // still built.
                if (sender != null) {
                    ImageView imageView = (ImageView) rowView.findViewById(R.id.userAvtar);
                    imageView.setImageBitmap(sender);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (messageHelper.type.equals("text")) {
                TextView textView = (TextView) rowView.findViewById(R.id.txtMsg);
                textView.setText(messageHelper.msg);
            } else if (messageHelper.type.equals("video")) {
                rowView.findViewById(R.id.txtMsg).setVisibility(View.GONE);
                rowView.findViewById(R.id.chatImage).setVisibility(View.VISIBLE);
                final ImageView imageView = (ImageView) rowView.findViewById(R.id.chatImage);
                rowView.findViewById(R.id.chatPlay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                        videoIntent.setDataAndType(Uri.fromFile(new File(messageHelper.msg)), "video/*");
                        context.startActivity(videoIntent);
                    }
                });
                // An "http" prefix marks a remote video: its frame is fetched from the network and
                // the download button is wired up. Any other value is treated as a local file
                // path.
                if (messageHelper.msg.startsWith("http")) {
                    imageView.setImageResource(R.drawable.ic_default_video);
                    // Built here and filled in later from the download click, so that
                    // downloadFileFromURL is set only after the user starts a download.
                    final ChatHelper chatHelper = new ChatHelper();
                    chatHelper.showVideoThumb = new showVideoThumb(messageHelper.msg, imageView, rowView.findViewById(R.id.chatDownload));
                    chatHelper.showVideoThumb.execute();
                    rowView.findViewById(R.id.chatDownload).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The download button's parent is passed because DownloadFileFromURL
                            // looks up the download button, the donut progress and the play button
                            // inside it.
                            chatHelper.downloadFileFromURL = new DownloadFileFromURL(messageHelper.msg, ".3gp", (View) v.getParent(), messageHelper);
                            chatHelper.downloadFileFromURL.execute();
                        }
                    });
                    chatHelpers.add(chatHelper);
                } else {
                    imageView.setImageResource(R.drawable.ic_default_video);
                    final ChatHelper chatHelper = new ChatHelper();
                    chatHelper.showVideoThumb1 = new showVideoThumb1(messageHelper.msg, imageView, rowView.findViewById(R.id.chatPlay));
                    chatHelper.showVideoThumb1.execute();
                    chatHelpers.add(chatHelper);
                }
            } else if (messageHelper.type.equals("image")) {
                rowView.findViewById(R.id.txtMsg).setVisibility(View.GONE);
                rowView.findViewById(R.id.chatImage).setVisibility(View.VISIBLE);
                final ImageView imageView = (ImageView) rowView.findViewById(R.id.chatImage);
                // Opens the value of msg as a file; an error starting the viewer, such as no app
                // to handle it, is caught and shown in a dialog.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent imageIntent = new Intent(Intent.ACTION_VIEW);
                            imageIntent.setDataAndType(Uri.fromFile(new File(messageHelper.msg)), "image/*");
                            context.startActivity(imageIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                            alertDialog.setMessage("Currently there is no any application found to open file");
                            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.create().show();
                        }
                    }
                });
                // Remote image: loaded with memory and disk caching off, so the saved copy written
                // in onLoadingComplete is the only stored copy.
                if (messageHelper.msg.startsWith("http")) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.application_logo)
                            .showImageForEmptyUri(R.drawable.application_logo)
                            .showImageOnFail(R.drawable.application_logo)
                            .resetViewBeforeLoading(false)
                            .delayBeforeLoading(1000)
                            .cacheInMemory(false)
                            .cacheOnDisk(false)
                            .bitmapConfig(Bitmap.Config.ARGB_8888)
                            .build();
                    // A default configuration is built and the shared ImageLoader singleton is
                    // initialised with it before each load.
                    ImageLoaderConfiguration imageLoaderConfiguration = ImageLoaderConfiguration.createDefault(context);
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.init(imageLoaderConfiguration);
                    // loadImage is not given the view, so the listener itself must put the bitmap
                    // on imageView; the failure and cancel callbacks do nothing, which leaves the
                    // loading placeholder in place.
                    imageLoader.loadImage(messageHelper.msg, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            imageView.setImageBitmap(loadedImage);

                            // The saved file takes the last path segment of the URL as its name,
                            // so a URL ending in "/pic.jpg" is saved as "pic.jpg".
                            String fileName = fileName(messageHelper.msg);
                            String file = storeImageFile(fileName, loadedImage);
                            // storeImageFile returns an empty string on failure; then msg keeps
                            // the URL and the image is fetched again the next time the row is
                            // built.
                            if (file.trim().length() > 0) {
                                messageHelper.msg = file;
                                // After msg is switched to the local path and persisted, later
                                // calls to getView take the local-file branch instead of the
                                // network one. Only this branch also marks the message as read.
                                messageHelper.read = true;
                                new TableHelper().updateChat(context, messageHelper);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                } else {
                    // A local path that does not exist leaves the layout's default image in place.
                    File imgFile = new File(messageHelper.msg);
                    if (imgFile.exists()) {
                        imageView.setImageBitmap(decodeFile(imgFile));

                    }
                }
            }
            // Both branches end by showing msg_time as stored, with no formatting.
            TextView currentusertime = (TextView) rowView.findViewById(R.id.currentusertime);
            currentusertime.setText(messageHelper.msg_time);
        } else {
            // Rows whose sent flag is true: same handling as above, except that saved images do
            // not change the read flag and every video is treated as a local file.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.other_user_chat_item, null);
            try {
                if (other != null) {
                    ImageView imageView = (ImageView) rowView.findViewById(R.id.userAvtar);
                    imageView.setImageBitmap(other);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (messageHelper.type.equals("text")) {
                TextView textView = (TextView) rowView.findViewById(R.id.txtMsg);
                textView.setText(messageHelper.msg);
            } else if (messageHelper.type.equals("image")) {
                rowView.findViewById(R.id.txtMsg).setVisibility(View.GONE);
                rowView.findViewById(R.id.chatImage).setVisibility(View.VISIBLE);
                final ImageView imageView = (ImageView) rowView.findViewById(R.id.chatImage);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent imageIntent = new Intent(Intent.ACTION_VIEW);
                            imageIntent.setDataAndType(Uri.fromFile(new File(messageHelper.msg)), "image/*");
                            context.startActivity(imageIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                            alertDialog.setMessage("unable to open");
                            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.create().show();
                        }
                    }
                });
                // Unlike the other layout, this one shows the loadingprogressbar drawable while
                // the image loads.
                if (messageHelper.msg.startsWith("http")) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.loadingprogressbar)
                            .showImageForEmptyUri(R.drawable.application_logo)
                            .showImageOnFail(R.drawable.application_logo)
                            .resetViewBeforeLoading(false)
                            .delayBeforeLoading(1000)
                            .cacheInMemory(false)
                            .cacheOnDisk(false)
                            .bitmapConfig(Bitmap.Config.ARGB_8888)
                            .build();
                    ImageLoaderConfiguration imageLoaderConfiguration = ImageLoaderConfiguration.createDefault(context);
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.init(imageLoaderConfiguration);
                    imageLoader.loadImage(messageHelper.msg, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            imageView.setImageBitmap(loadedImage);
                            String fileName = fileName(messageHelper.msg);
                            String file = storeImageFile(fileName, loadedImage);
                            // Only the path is updated here; read is left as it was.
                            if (file.trim().length() > 0) {
                                messageHelper.msg = file;
                                new TableHelper().updateChat(context, messageHelper);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });

                } else {
                    File imgFile = new File(messageHelper.msg);
                    if (imgFile.exists()) {
                        imageView.setImageBitmap(decodeFile(imgFile));
                    }
                }
            } else if (messageHelper.type.equals("video")) {
                rowView.findViewById(R.id.txtMsg).setVisibility(View.GONE);
                rowView.findViewById(R.id.chatImage).setVisibility(View.VISIBLE);
                // Every video in this layout takes the local thumbnail path, even if msg starts
                // with "http", and no download button is wired.
                ImageView imageView = (ImageView) rowView.findViewById(R.id.chatImage);
                imageView.setImageResource(R.drawable.ic_default_video);
                ChatHelper chatHelper = new ChatHelper();
                chatHelper.showVideoThumb1 = new showVideoThumb1(messageHelper.msg, imageView, rowView.findViewById(R.id.chatPlay));
                chatHelper.showVideoThumb1.execute();
                chatHelpers.add(chatHelper);
                // Set visible here as well as in showVideoThumb1.onPreExecute, so the play button
                // shows at once, before the task runs.
                rowView.findViewById(R.id.chatPlay).setVisibility(View.VISIBLE);
                rowView.findViewById(R.id.chatPlay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                        videoIntent.setDataAndType(Uri.fromFile(new File(messageHelper.msg)), "video/*");
                        context.startActivity(videoIntent);
                    }
                });

            }
            TextView otherusertime = (TextView) rowView.findViewById(R.id.otherusertime);
            otherusertime.setText(messageHelper.msg_time);
        }
        // The tag ties the view to its message, so the long-click listener can recover the message
        // from the view it is given.
        rowView.setTag(messageHelper);
        rowView.setOnLongClickListener(onLongClickListener);
        return rowView;
    }

    /**
     * Decodes a downsampled bitmap, rotates it by the file's EXIF orientation, and returns null on
     * any exception.
     */
    private Bitmap decodeFile(File f) {
        Bitmap bm = null;
        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the image dimensions into o, without allocating pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getPath(), o);
            // Find the correct scale value. It should be the power of 2
            final int REQUIRED_SIZE = 128;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            // Halves both sides while each half stays at least 128. For example, 1000x800 gives
            // 500x400 at scale 2, then 250x200 at scale 4; 125 is below 128, so the loop stops at
            // scale 4.
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE
                        || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // inSampleSize 4 makes the decoder produce roughly a quarter of each side, here about
            // 250x200.
            o2.inSampleSize = scale;
            bm = BitmapFactory.decodeFile(f.getPath(), o2);
            // The orientation tag defaults to ORIENTATION_NORMAL when the file has none; only the
            // three rotation values below change the bitmap.
            ExifInterface ei = new ExifInterface(f.getAbsolutePath());
            int rotation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.e("ExifInteface .........", "rotation =" + rotation);
            Log.e("orientation", "" + rotation);
            Matrix m = new Matrix();
            // Each rotation creates a new bitmap from the whole decoded image with filtering on.
            if ((rotation) == ExifInterface.ORIENTATION_ROTATE_180) {
                m.postRotate(180);
                Log.e("in orientation", "" + rotation);
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
            } else if (rotation == ExifInterface.ORIENTATION_ROTATE_90) {
                m.postRotate(90);
                Log.e("in orientation", "" + rotation);
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
            } else if (rotation == ExifInterface.ORIENTATION_ROTATE_270) {
                m.postRotate(270);
                Log.e("in orientation", "" + rotation);
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
            } else if (bm.getWidth() > bm.getHeight()) {
                Matrix matrix = new Matrix();
                matrix.postRotate(270);
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
            bm = null;
        }
        // Callers pass the result directly to setImageBitmap, so a null result leaves the image
        // view empty.
        return bm;
    }

    //file name from url
    private String fileName(String url) {
        // Returns the text after the last "/"; a URL ending in "/" therefore gives an empty name.
        // A string with no "/" gets a name made from the current time.
        String s = "";
        if (url.contains("/")) {
            s = url.substring(url.lastIndexOf("/") + 1);
        } else {
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyyy_hhmmss");
            s = simpleDateFormat.format(date);
        }
        return s;
    }

    /**
     * Writes the bitmap as JPEG at quality 100 into the received folder on external storage and
     * returns its path; on an IOException it returns an empty string.
     */
    public String storeImageFile(String fileName, Bitmap loadedImage) {
        try {
            File dirs = Environment.getExternalStorageDirectory();

            dirs.toString();
            // mkdirs creates any missing parent folders, so the first save works on a fresh
            // device.
            File dir = new File(Environment.getExternalStorageDirectory(), "/GirlTalk/received/");
            if (!dir.exists()) dir.mkdirs();
            File file = new File(dir, fileName);
            // An existing file with the same name is overwritten, so two URLs ending in the same
            // file name share one stored file.
            if (!file.exists()) file.createNewFile();
            OutputStream fOut = new FileOutputStream(file);
            // Images are always re-encoded as JPEG, whatever the extension in the file name.
            loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
            // This path is what gets written back into the message's msg by the callers.
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Hands the URL to the system DownloadManager and returns at once with the path the file is
     * expected to have, without waiting for the download; returns null if any step throws.
     */
    private String download(String url, String external) {
        try {
            File direct = new File(Environment.getExternalStorageDirectory(), "GirlTalk/received");
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyyy_hhmmss");
            // The name is the current time plus the given extension, so two calls in the same
            // second produce the same name.
            String fileName = simpleDateFormat.format(date) + external;
            DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri downloadUri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            Log.d("ImageDownload", downloadUri.toString());
            // Downloads may use Wi-Fi or mobile data, but not mobile data while roaming.
            request.setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_WIFI |
                            DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false).setTitle("GirlTalk")
                    .setDescription("GirlTalk synchronized with server.")
                    .setDestinationInExternalPublicDir("GirlTalk/received", fileName);
            mgr.enqueue(request);
            // This path is built from the same folder and name given to
            // setDestinationInExternalPublicDir, so it points where DownloadManager will write the
            // file.
            return new File(direct, fileName).getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Makes a thumbnail of a local video file off the UI thread and swaps it into the row's image
     * view when it finishes.
     */
    public class showVideoThumb1 extends AsyncTask {
        private String path;
        private ImageView imageView;
        private View play;
        /**
         * The raw AsyncTask returns null from doInBackground, so the thumbnail is passed from the
         * background thread to onPostExecute through this field instead.
         */
        private Bitmap bitmap;

        public showVideoThumb1(String path, ImageView imageView, View play) {
            this.path = path;
            this.imageView = imageView;
            this.play = play;
        }

        /**
         * Runs on the UI thread before the background work, so the play button is visible even if
         * no thumbnail can be made.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            play.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }

        /**
         * Throwable is caught, so a corrupt file or a decoder error leaves the default video icon
         * and does not crash the row.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Same flow as showVideoThumb1, but the frame comes from the remote URL through GeneralUtil,
     * and the view shown beforehand is the download button.
     */
    public class showVideoThumb extends AsyncTask {
        private String url;
        private ImageView imageView;
        private View download;
        private Bitmap bitmap;

        public showVideoThumb(String url, ImageView imageView, View download) {
            this.url = url;
            this.imageView = imageView;
            this.download = download;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            download.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }

        /**
         * The frame is fetched on the background thread because it reads from the network; any
         * failure leaves bitmap null and the default icon stays.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                bitmap = GeneralUtil.retriveVideoFrameFromVideo(url);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Streams a remote video to a timestamped file under external storage, shows progress on the
     * row's donut view, and on success points the message at the new file and persists it.
     */
    public class DownloadFileFromURL extends AsyncTask<Void, String, String> {

        /**
         * Kept public, unlike the other fields, so other code can read which URL the task is
         * fetching.
         */
        public String strurl;
        private DonutProgress progressBar;
        private String fileName;
        private View parent;
        private ChatMessageHelper chatMessageHelper;

        /**
         * The constructor runs on the UI thread from the download click, so the download button is
         * hidden and the progress view shown at once, before execute is called.
         */
        public DownloadFileFromURL(String url, String external, View parent, ChatMessageHelper chatMessageHelper) {
            this.strurl = url;
            this.parent = parent;
            parent.findViewById(R.id.chatDownload).setVisibility(View.GONE);
            progressBar = (DonutProgress) parent.findViewById(R.id.donut_progress);
            progressBar.setVisibility(View.VISIBLE);
            File direct = new File(Environment.getExternalStorageDirectory(), "GirlTalk");
            if (!direct.exists()) {
                direct.mkdirs();
            }
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyyy_hhmmss");
            String file = simpleDateFormat.format(date) + external;
            // The target path is fixed when the task is created, so the timestamp reflects the
            // time of the click rather than the time the transfer starts.
            fileName = direct.getPath() + "/" + file;
            this.chatMessageHelper = chatMessageHelper;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Returns the saved path on success or null after any exception; onPostExecute uses the
         * null to restore the download button.
         */
        @Override
        protected String doInBackground(Void... f_url) {

            try {
                URL url = new URL(strurl);
                // This first connection is used only to read the content length; the data itself
                // comes through the stream opened by openStream below.
                URLConnection conection = url.openConnection();
                conection.connect();
                int lenghtOfFile = conection.getContentLength();
                // Reads in 1024-byte chunks through an 8192-byte buffer until read returns -1.
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                OutputStream output = new FileOutputStream(fileName);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Progress is the share of bytes received so far; total is a long, so
                    // total*100 does not overflow. For example, 1024 of 2048 bytes gives 50. When
                    // the length is unknown or zero, no progress is published.
                    if (lenghtOfFile > 0) publishProgress("" + (int) ((total * 100L) / lenghtOfFile));

                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                // Streams are closed only on this success path.
                return fileName;

            } catch (Exception e) {
                // On failure the message and its row keep the remote URL, so the user can press
                // download again.
                Log.e("Error: ", e.getMessage());
            }

            return null;
        }

        /**
         * Runs on the UI thread; each value was sent as text by doInBackground and is parsed back
         * into an int from 0 to 100.
         */
        protected void onProgressUpdate(String... progress) {

            progressBar.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * The progress view is hidden in both outcomes; the download or play button is then shown
         * depending on whether a path came back.
         */
        @Override
        protected void onPostExecute(String file_url) {
            progressBar.setVisibility(View.GONE);
            if (file_url == null) {
                parent.findViewById(R.id.chatDownload).setVisibility(View.VISIBLE);
                return;
            }
            parent.findViewById(R.id.chatDownload).setVisibility(View.GONE);
            parent.findViewById(R.id.chatPlay).setVisibility(View.VISIBLE);
            // Writing the local path into msg and persisting it means the play button opens the
            // downloaded file; on the next build the row takes the local-thumbnail branch.
            chatMessageHelper.msg = fileName;
            new TableHelper().updateChat(context, chatMessageHelper);

        }

    }
}
