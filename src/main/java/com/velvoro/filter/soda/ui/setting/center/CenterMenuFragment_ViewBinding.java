/*
 * Connects CenterMenuFragment to its inflated layout. The constructor looks up each required view,
 * assigns it to the fragment's fields, attaches click listeners that call the fragment's handlers,
 * and loads the two switch drawables. Clickable views are also kept in this object's own fields so
 * unbind can detach their listeners. unbind works once per binding: it clears the fragment's view
 * fields, removes the listeners, and then hands off to the base class.
 */
package com.velvoro.filter.soda.ui.setting.center;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.ui.base.BaseFragment_ViewBinding;

public class CenterMenuFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * unbind sets this to null, which is how a second unbind call is detected.
     */
    private CenterMenuFragment target;

    /**
     * These are held only so unbind can remove the listeners, while the fragment's own fields are
     * cleared separately.
     */
    private View positionSaveView;

    private View waterMarkView;

    private View silentTakePictureView;

    private View picnicNewsView;

    private View reviewView;

    private View noticeView;

    private View helpView;

    private View specialThanksToView;

    private View programInfoView;

    private View termsOfServiceView;

    public CenterMenuFragment_ViewBinding(CenterMenuFragment target, View source) {
        // The base binding receives the fragment and the source's context before any lookup here.
        super(target, source.getContext());
        this.target = target;

        View view;
        // findRequiredView throws if the layout lacks this id. The description names the bound
        // field and method so that the failure message points to them.
        view = Utils.findRequiredView(source, R.id.setting_center_position_save_btn, "field 'positionSave' and method 'onPositionSaveClick'");
        // castView checks that the found view is an ImageView, so a layout with another widget
        // type fails here instead of at first use.
        target.positionSave = Utils.castView(view, R.id.setting_center_position_save_btn, "field 'positionSave'", ImageView.class);
        positionSaveView = view;
        // DebouncingOnClickListener drops a click that closely follows another, so a double tap
        // does not toggle a switch twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPositionSaveClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_center_water_mark_btn, "field 'waterMark' and method 'onWaterMarkClick'");
        target.waterMark = Utils.castView(view, R.id.setting_center_water_mark_btn, "field 'waterMark'", ImageView.class);
        waterMarkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onWaterMarkClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_center_silent_take_picture_btn, "field 'silentTakePicture' and method 'onSilentModeClick'");
        target.silentTakePicture = Utils.castView(view, R.id.setting_center_silent_take_picture_btn, "field 'silentTakePicture'", ImageView.class);
        silentTakePictureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSilentModeClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_center_picnic_news_btn, "field 'picnicNews' and method 'onPicnicNewsClick'");
        target.picnicNews = Utils.castView(view, R.id.setting_center_picnic_news_btn, "field 'picnicNews'", ImageView.class);
        picnicNewsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPicnicNewsClick();
            }
        });
        // The marks and the version text are only assigned, not clicked, so no view reference is
        // kept for them here.
        target.reviewNewMark = Utils.findRequiredViewAsType(source, R.id.setting_center_review_new_mark, "field 'reviewNewMark'", ImageView.class);
        target.noticeNewMark = Utils.findRequiredViewAsType(source, R.id.setting_center_notice_new_mark, "field 'noticeNewMark'", ImageView.class);
        target.helpNewMark = Utils.findRequiredViewAsType(source, R.id.setting_center_help_new_mark, "field 'helpNewMark'", ImageView.class);
        target.specialThanksToNewMark = Utils.findRequiredViewAsType(source, R.id.setting_center_special_thanks_to_new_mark, "field 'specialThanksToNewMark'", ImageView.class);
        target.version = Utils.findRequiredViewAsType(source, R.id.setting_center_program_info_version, "field 'version'", TextView.class);

        // These rows are click targets with no matching field in the fragment, so only the
        // listener is bound.
        view = Utils.findRequiredView(source, R.id.setting_center_review, "method 'onReviewClick'");
        reviewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onReviewClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_center_notice, "method 'onNoticeClick'");
        noticeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNoticeClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_center_help, "method 'onHelpTranslateClick'");
        helpView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onHelpTranslateClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_center_special_thanks_to, "method 'onSpecialThanksToClick'");
        specialThanksToView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSpecialThanksToClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_center_program_info, "method 'onProgramInfoClick'");
        programInfoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onProgramInfoClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_center_terms_of_service, "method 'onTermsOfService'");
        termsOfServiceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTermsOfService();
            }
        });

        // The drawables come from the layout's context, and the fragment's setters tag views with
        // these same objects.
        Context context = source.getContext();
        target.switchOn = ContextCompat.getDrawable(context, R.drawable.btn_switch_on);
        target.switchOff = ContextCompat.getDrawable(context, R.drawable.btn_switch_off);
    }

    @Override
    public void unbind() {
        CenterMenuFragment target = this.target;
        // A repeated unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing these references lets the view hierarchy be released while the fragment object
        // itself lives on.
        target.positionSave = null;
        target.waterMark = null;
        target.silentTakePicture = null;
        target.picnicNews = null;
        target.reviewNewMark = null;
        target.noticeNewMark = null;
        target.helpNewMark = null;
        target.specialThanksToNewMark = null;
        target.version = null;

        // Removing the listeners stops the detached views from reaching the fragment through their
        // callbacks.
        positionSaveView.setOnClickListener(null);
        positionSaveView = null;
        waterMarkView.setOnClickListener(null);
        waterMarkView = null;
        silentTakePictureView.setOnClickListener(null);
        silentTakePictureView = null;
        picnicNewsView.setOnClickListener(null);
        picnicNewsView = null;
        reviewView.setOnClickListener(null);
        reviewView = null;
        noticeView.setOnClickListener(null);
        noticeView = null;
        helpView.setOnClickListener(null);
        helpView = null;
        specialThanksToView.setOnClickListener(null);
        specialThanksToView = null;
        programInfoView.setOnClickListener(null);
        programInfoView = null;
        termsOfServiceView.setOnClickListener(null);
        termsOfServiceView = null;

        // The base class unbinds last, after this subclass has released its own references.
        super.unbind();
    }
}
