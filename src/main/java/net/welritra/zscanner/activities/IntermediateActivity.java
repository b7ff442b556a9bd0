/*
 * Confirmation screen. Optional header, button labels and logo URL passed as extras replace the
 * layout's defaults. The yes button finishes with RESULT_OK; the no button finishes without
 * setting a result, which the caller receives as RESULT_CANCELED.
 */
package net.welritra.zscanner.activities;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import net.welritra.zscanner.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_in_between)
public class IntermediateActivity extends BaseActivity {

    protected static final String TAG = IntermediateActivity.class.getSimpleName();

    @ViewById(R.id.ivLogo)
    protected ImageView ivLogo;

    @ViewById(R.id.tvAction)
    protected TextView tvAction;

    @ViewById(R.id.btnYes)
    protected Button btnYes;

    @ViewById(R.id.btnNo)
    protected Button btnNo;

    @Extra
    protected String extraHeader;

    @Extra
    protected String extraImageURL;

    @Extra
    protected String extraBtnOk;

    @Extra
    protected String extraBtnCancel;

    @AfterViews
    protected void afterViews() {
        // Each extra is applied only when non-empty, so a missing or blank value keeps the text
        // from the layout.
        if(!TextUtils.isEmpty(extraHeader)) {
            tvAction.setText(extraHeader);
        }

        if(!TextUtils.isEmpty(extraBtnOk)) {
            btnYes.setText(extraBtnOk);
        }

        if(!TextUtils.isEmpty(extraBtnCancel)) {
            btnNo.setText(extraBtnCancel);
        }

        if(!TextUtils.isEmpty(extraImageURL)) {
            // Picasso loads the image in the background and sets it on ivLogo when it arrives.
            Picasso
                .with(this)
                .load(extraImageURL)
                .into(ivLogo);
        }
    }

    @Click(R.id.btnYes)
    protected void yesClick() {
        setResult(RESULT_OK);
        finish();
    }

    @Click(R.id.btnNo)
    protected void noClick() {
        finish();
    }
}
