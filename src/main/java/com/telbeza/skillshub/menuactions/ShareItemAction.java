/*
 * Renders the current WebView into a one-page PDF and offers it through the system share chooser.
 * invoke starts PDFGenerationTask. Its onPreExecute lays out and draws the view onto the page on
 * the main thread, and doInBackground writes the document to a file on external storage.
 * onPostExecute then closes the progress dialog and either launches the share intent or shows a
 * toast. The skill title passed in becomes the subject and part of the body text.
 */
package com.telbeza.skillshub.menuactions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.library.elasticmenu.menuactions.MenuItemAction;
import com.telbeza.skillshub.R;
import com.telbeza.skillshub.util.LayoutDimensions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class ShareItemAction implements MenuItemAction {

    private static final String TAG = ShareItemAction.class.getSimpleName();

    private Context mContext;
    private WebView mWebView;
    private String mSkillTitle;

    public ShareItemAction(Activity context, WebView webview, String skillTitle) {
        mContext = context;
        mWebView = webview;
        mSkillTitle = skillTitle;
    }

    @Override
    public boolean invoke() {
        PDFGenerationTask pdfGenerationTask = new PDFGenerationTask(mWebView);
        pdfGenerationTask.execute();
        return true;
    }

    private class PDFGenerationTask extends AsyncTask<Void, Void, File> {

        private WebView mWebview;
        private ProgressDialog mDialog;
        private PrintedPdfDocument mDocument;
        private static final String CONTENT_TYPE = "application/pdf";
        /**
         * Built when the task is created, from the outer class's context and title, as the prefix
         * resource, the title and the suffix resource joined.
         */
        private final String intentBody = mContext.getResources().getString(R.string.mail_content_prefix) + mSkillTitle + mContext.getResources().getString(R.string.mail_content_suffix);

        public PDFGenerationTask(WebView webview) {
            super();
            mWebview = webview;
        }

        @Override
        protected void onPreExecute() {
            // Drawing happens here, before the background step, because views must be touched on
            // the main thread; doInBackground only serializes mDocument.
            mDialog = new ProgressDialog(mContext);
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setMessage("Generating pdf... ");
            mDialog.show();

            mWebView.measure(View.MeasureSpec.getSize(mWebView.getMeasuredWidth()), View.MeasureSpec.getSize(mWebView.getMeasuredHeight()));
            // Lays the view out 50 dp below the top, converted to pixels for this device, keeping
            // its measured width and height.
            mWebView.layout(0, (int) LayoutDimensions.convertDpToPixel(50.0F, mContext), mWebView.getMeasuredWidth(), mWebView.getMeasuredHeight() + (int) LayoutDimensions.convertDpToPixel(50.0F, mContext));

            mDocument = new PrintedPdfDocument(mContext, getPrintAttributes());
            // Page size comes from the view's width and measured height, not from the letter media
            // size in the attributes, and the whole view goes onto page 1.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(mWebView.getWidth(), mWebView.getMeasuredHeight(), 1).create();
            PdfDocument.Page page = mDocument.startPage(pageInfo);

            View content = mWebView;
            content.draw(page.getCanvas());
            mDocument.finishPage(page);
        }

        @Override
        protected File doInBackground(Void... params) {

            // The name is fixed, so each share overwrites the previous PDF at the root of external
            // storage.
            File file = new File(Environment.getExternalStorageDirectory(), "sample.pdf");

            try {
                FileOutputStream fos = new FileOutputStream(file);
                mDocument.writeTo(fos);
                mDocument.close();
                fos.close();
                return file;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Reached when opening or writing the file throws; the null sends onPostExecute to the
            // toast.
            return null;
        }

        @Override
        protected void onPostExecute(File pdfFile) {

            if (mDialog.isShowing()) mDialog.dismiss();

            if (pdfFile == null) {
                Toast.makeText(mContext, "Unable to generate PDF", Toast.LENGTH_LONG).show();
            } else {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType(CONTENT_TYPE);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, mSkillTitle);
                shareIntent.putExtra(Intent.EXTRA_TEXT, intentBody);
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + pdfFile.getPath()));
                mContext.startActivity(Intent.createChooser(shareIntent, "Share File"));
            }
        }
    }

    /**
     * Monochrome, US letter in landscape, 300 by 300 dpi and no margins.
     */
    private PrintAttributes getPrintAttributes() {
        PrintAttributes pdfPrintAttrs = new PrintAttributes.Builder()
                .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME)
                .setMediaSize(PrintAttributes.MediaSize.NA_LETTER.asLandscape())
                .setResolution(new PrintAttributes.Resolution("zooey", "print", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        return pdfPrintAttrs;
    }
}
