/*
 * Checks a remote S3 bucket for newer question content and downloads it for the brand's cloud
 * folder. Both the check and the download gate on network availability and on BrandConfigManager
 * supplying a cloud folder, and both address the same "export.json" object in that folder. The
 * check compares the object's last-modified time with the local export date. The download fetches
 * the JSON into the cache directory and then the "images" tree into the files directory. Two
 * abstract AsyncTask subclasses run these blocking calls off the main thread, reading the local
 * date through QuestionManager.
 */
package com.zaltanex.pocketprep.datastore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transfermanager.Transfer;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectMetadataRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;

import java.io.File;
import java.util.Date;

public class RemoteStoreHelper {

    /**
     * Single bucket used by both the metadata check and the downloads, reached through
     * contentBucket().
     */
    private static final String CONTENT_BUCKET = "ppappcontent";

    /**
     * Builds a new TransferManager, with its own credentials provider, on every call;
     * downloadRemoteContent shuts its instance down once the transfers end.
     */
    public static TransferManager getS3TransferManager(Context context) {
        return new TransferManager(getS3CognitoCredentialsProvider(context));
    }

    /**
     * Credentials for both the S3 client and the TransferManager come from this Cognito provider,
     * which is bound to the US_EAST_1 identity pool region and uses the context for its credential
     * cache.
     */
    public static CognitoCachingCredentialsProvider getS3CognitoCredentialsProvider(Context context) {
        // Initialize the Amazon Cognito credentials provider
        return new CognitoCachingCredentialsProvider(
                context,
                "YOUR_AWS_ACCOUNT_ID", // AWS account ID
                "YOUR_COGNITO_IDENTITY_POOL_ID", // Cognito identity pool ID
                "arn:aws:iam::YOUR_AWS_ACCOUNT_ID:role/YOUR_UNAUTH_ROLE", // unauth role
                "arn:aws:iam::YOUR_AWS_ACCOUNT_ID:role/YOUR_UNAUTH_ROLE", // auth role
                Regions.US_EAST_1 // region of your identity pool
        );
    }

    public static String contentBucket() {
        return CONTENT_BUCKET;
    }

    /**
     * Returns true only when all of these hold: the network is up, a local export date exists, a
     * cloud folder is configured, and the remote export.json reports a last-modified time later
     * than the local date. Every other path, including any AmazonClientException, returns false.
     * It makes a blocking network call, so it is run from doInBackground below.
     */
    public static boolean isUpdatedContentAvailable(Date contentExportDate, Context context) {

        if (isNetworkAvailable(context)) {
            BrandConfigManager brandConfigManager = BrandConfigManager.getInstance(context);
            if (contentExportDate != null && brandConfigManager.getCloudFolder() != null) {
                try {
                    AmazonS3 s3Client = new AmazonS3Client(getS3CognitoCredentialsProvider(context));
                    // The client's region is set to match the US_EAST_1 region used by the
                    // credentials provider.
                    s3Client.setRegion(Region.getRegion(Regions.US_EAST_1));

                    String remoteFilePath = brandConfigManager.getCloudFolder() + "/export.json";

                    GetObjectMetadataRequest getObjMetadataReq =
                            new GetObjectMetadataRequest(contentBucket(), remoteFilePath);
                    // Fetches only the object's metadata, not its body. A missing object or a
                    // service error surfaces as AmazonClientException, since
                    // AmazonServiceException extends it, and is caught below.
                    ObjectMetadata objectMetadata = s3Client.getObjectMetadata(getObjMetadataReq);
                    Date remoteExportDate = objectMetadata.getLastModified();
                    if (remoteExportDate != null) {
                        // Strictly later wins. A local date of 10:00 and a remote date of 10:05
                        // gives true; equal times give false.
                        return contentExportDate.before(remoteExportDate);
                    }
                } catch (AmazonClientException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Downloads export.json into the cache directory and the cloud folder's "images" prefix into
     * the files directory, one after the other. Returns the local JSON file only when both
     * transfers complete. It returns null with no network, no cloud folder, or a failed or
     * interrupted transfer. It blocks until both transfers are done.
     */
    public static File downloadRemoteContent(Context context) {
        if (isNetworkAvailable(context)) {
            // retrieve available updates
            BrandConfigManager brandConfigManager = BrandConfigManager.getInstance(context);
            if (brandConfigManager.getCloudFolder() != null) {
                String questionsFilePath = brandConfigManager.getCloudFolder() + "/export.json";
                // The file name in the cache directory is fixed, so each download writes over the
                // previous one.
                File downloadedContentFile = new File(context.getCacheDir(), "export.json");

                TransferManager transferManager = getS3TransferManager(context);
                try {
                    // download questions
                    Transfer transfer = transferManager.download(
                            contentBucket(),
                            questionsFilePath,
                            downloadedContentFile
                    );
                    // Blocks until the JSON transfer ends and throws if it failed, so the images
                    // are fetched only after the question file has arrived.
                    transfer.waitForCompletion();

                    // download the images
                    String remoteImagesRoot = brandConfigManager.getCloudFolder() + "/images";
                    Transfer transfer2 = transferManager.downloadDirectory(
                            contentBucket(),
                            remoteImagesRoot,
                            context.getFilesDir()
                    );
                    transfer2.waitForCompletion();
                } catch (AmazonClientException | InterruptedException ex) {
                    // A failed or cut-short transfer is no fresh content.
                    ex.printStackTrace();
                    return null;
                } finally {
                    // Runs on both success and failure so the TransferManager's threads do not
                    // linger; false leaves the underlying S3 client open.
                    transferManager.shutdownNow(false);
                }

                // Reached only after both waitForCompletion calls returned without an exception.
                return downloadedContentFile;
            }
        }

        return null;
    }

    /**
     * Runs the update check off the main thread. The caller must subclass it and set context and
     * dataStoreHelper before execute, because doInBackground reads both fields directly. The
     * Object[] arguments are ignored.
     */
    public abstract static class CheckRemoteContentAvailabilityTask extends AsyncTask<Object[], Integer, Boolean> {

        public Context context;
        public DataStoreHelper dataStoreHelper;

        public CheckRemoteContentAvailabilityTask() {
            super();
        }

        /**
         * Reads the stored export date and asks whether the remote copy is newer; a null stored
         * date yields false.
         */
        protected Boolean doInBackground(Object[]... files) {
            Date contentExportDate = QuestionManager.getContentExportDate(dataStoreHelper);
            return RemoteStoreHelper.isUpdatedContentAvailable(contentExportDate, context);
        }
    }

    /**
     * Like the check task, but downloads when an update exists. The result is the downloaded JSON
     * file, or null when there is no update or the download failed. The context and
     * dataStoreHelper fields must be set before execute.
     */
    public abstract static class FetchRemoteContentTask extends AsyncTask<Object[], Integer, File> {

        public Context context;
        public DataStoreHelper dataStoreHelper;

        public FetchRemoteContentTask() {
            super();
        }

        protected File doInBackground(Object[]... files) {
            Date contentExportDate = QuestionManager.getContentExportDate(dataStoreHelper);
            // The check runs first, so content is fetched only when the remote file is strictly
            // newer than the stored export date.
            if (RemoteStoreHelper.isUpdatedContentAvailable(contentExportDate, context)) {
                return RemoteStoreHelper.downloadRemoteContent(context);
            }
            return null;
        }
    }

    /**
     * A network that is still connecting counts as available, so later S3 calls can still fail and
     * are handled by their callers above.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
