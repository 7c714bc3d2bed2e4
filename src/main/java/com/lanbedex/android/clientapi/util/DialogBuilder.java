package com.lanbedex.android.clientapi.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanbedex.app.base.AppProperties;
import com.lanbedex.util.Logger;

import java.util.regex.Pattern;

/**
 * An AlertDialog.Builder that applies the styling from a ResourcesBean to its
 * dialogs and can add a checkbox below the message.
 */
public final class DialogBuilder extends AlertDialog.Builder {

    private final Context context;
    private final ResourcesBean bean;
    private CharSequence message;
    private View view;

    public DialogBuilder(Context context, ResourcesBean bean) {
        super(context);

        // A null bean becomes an empty one whose ids are all -1, so styling does nothing and
        // setCheckBox throws. this.bean is never null after this.
        if (bean == null) {
            Logger.warn("DialogBuilder", "<init>: unstyled dialog");
            bean = new ResourcesBean();
        }
        this.context = context;
        this.bean = bean;
    }

    /**
     * Creates and returns a ProgressDialog.
     * 
     * @param context
     * @param title
     * @param message
     * @param bean
     *            the resources bean for this dialog. If this is non-null and
     *            has an animation defined then we'll add this to the progress
     *            dialog instead of the defaults.
     * 
     * @return the progress dialog.
     */
    public static final ProgressDialog createProgressDialog(Context context, CharSequence title,
            CharSequence message, ResourcesBean bean) {

        Resources res = context.getResources();
        AnimationDrawable animation = null;
        ProgressDialog dialog;

        // A null bean, or one without an animation, gives a plain ProgressDialog with the
        // platform's default spinner.
        if (bean != null && bean.hasAnimation()) {
            animation = bean.getAnimationDrawable(res);
        }

        if (animation != null) {
            // The same drawable is shown as the indeterminate drawable and started by
            // AnimatedProgressDialog once the dialog gains focus.
            dialog = new AnimatedProgressDialog(context, animation);
            dialog.setIndeterminateDrawable(animation);
        } else {
            dialog = new ProgressDialog(context);
        }

        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        return dialog;
    }

    /**
     * Simply adds a <code>Linkify</code> filter to the android.R.id.message
     * view. This is intended for applying additional links.
     * 
     * @param dialog
     *            the dialog to apply the linkify filter to.
     * @param scheme
     *            the scheme used for the links.
     * @param pattern
     *            a regular expression search pattern for URIs to render.
     */
    public static void addLinks(AlertDialog dialog, String scheme, String pattern) {
        // Does nothing when the dialog has no message view yet.
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        if (textView != null) {
            EmptyUrlTransformFilter filter = new EmptyUrlTransformFilter();
            // An invalid pattern throws PatternSyntaxException. Every match links to the bare
            // scheme because of EmptyUrlTransformFilter.
            Pattern compiledPattern = Pattern.compile(pattern);
            Linkify.addLinks(textView, compiledPattern, scheme, null, filter);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setLinkTextColor(Color.rgb(255, 255, 255));
        }
    }

    /**
     * Applies the margins, padding, text, background, size and shadow from the
     * bean to a visible button.
     */
    private void styleButton(Context c, Button button, ResourcesBean bean) {
        // Missing or hidden buttons are left untouched.
        if (button != null && button.getVisibility() == View.VISIBLE) {

            // Get the Resources of this context.
            Resources res = c.getResources();

            button.setSingleLine();

            if (bean.hasMargin()) {
                int px = bean.getMarginPixels(res);

                // The cast assumes the button's layout params extend MarginLayoutParams.
                ViewGroup.MarginLayoutParams margins =
                        (ViewGroup.MarginLayoutParams) button.getLayoutParams();
                margins.leftMargin = px;
                margins.rightMargin = px;
                // A bottom margin is applied only on API 9 and later, and only when a side margin
                // is set, since it sits in this branch.
                if (AndroidUtil.isGingerbreadOrLater && bean.hasBottomMargin()) {
                    margins.bottomMargin = bean.getBottomMarginPixels(res);
                }
                button.setLayoutParams(margins);
            }

            if (bean.hasPadding()) {
                int padding = bean.getPaddingPixels(res);
                button.setPadding(padding, padding, padding, padding);
            }

            // The text appearance goes first so an explicit color set below overrides the
            // appearance's own color.
            if (bean.hasButtonTextAppearance()) {
                button.setTextAppearance(c, bean.getButtonTextAppearance());
            }

            if (bean.hasButtonTextColor()) {
                button.setTextColor(bean.getButtonTextColor(res));
            }

            if (bean.hasBackground()) {
                button.setBackgroundResource(bean.getBackgroundResource());
            }

            if (bean.hasMinWidth()) {
                button.setMinimumWidth(bean.getMinWidthPixels(res));
            }

            if (bean.hasMinHeight()) {
                button.setMinimumHeight(bean.getMinHeightPixels(res));
            }

            if (bean.hasShadowColor()) {
                // Radius and both offsets are 1.2 px.
                button.setShadowLayer(1.2f, 1.2f, 1.2f, bean.getShadowColor(res));
            }
        }
    }

    /**
     * Styles an existing dialog's views, so call it once the dialog content exists; views not
     * found are skipped. On API 11 and later nothing changes. Returns this.
     */
    public final DialogBuilder applyStyle(AlertDialog dialog) {
        final Context c = context;
        final ResourcesBean bean = this.bean;

        if (!AndroidUtil.isHoneycombOrLater) {
            TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
            if (messageView != null) {
                // Moves the ScrollView's bottom padding into its bottom margin, e.g. a padding of
                // 10 px becomes padding 0 plus a margin of 10 px. Assumes MarginLayoutParams.
                if (messageView.getParent() instanceof ScrollView) {
                    ScrollView scrollview = (ScrollView) messageView.getParent();
                    int padding = scrollview.getPaddingBottom();
                    scrollview.setPadding(scrollview.getPaddingLeft(), scrollview.getPaddingTop(),
                            scrollview.getPaddingRight(), 0);

                    ViewGroup.MarginLayoutParams margins =
                            (ViewGroup.MarginLayoutParams) scrollview.getLayoutParams();
                    margins.bottomMargin = padding;
                    scrollview.setLayoutParams(margins);
                }

                if (bean != null) {
                    if (bean.hasMessageTextAppearance()) {
                        messageView.setTextAppearance(c, bean.getMessageTextAppearance());
                    }
                }

                // Defaults to true: web URLs in the message become clickable white links.
                if (AppProperties.getInstance().getBoolean("enable_linkify", true)) {
                    Linkify.addLinks(messageView, Linkify.WEB_URLS);
                    messageView.setMovementMethod(LinkMovementMethod.getInstance());
                    messageView.setLinkTextColor(Color.rgb(255, 255, 255));
                }
            }

            // Styles the positive, negative and neutral buttons in turn.
            if (bean != null) {
                Button button = (Button) dialog.findViewById(android.R.id.button1);
                this.styleButton(c, button, bean);

                button = (Button) dialog.findViewById(android.R.id.button2);
                this.styleButton(c, button, bean);

                button = (Button) dialog.findViewById(android.R.id.button3);
                this.styleButton(c, button, bean);
            }
        }
        return this;
    }

    /** Override call so that we can save a reference to the exact message. */
    @Override
    public final DialogBuilder setMessage(CharSequence message) {

        // Saved so setCheckBox can move it into its layout. After setCheckBox, the text goes
        // straight into that layout's text1 view.
        this.message = message;
        if (this.view != null) {
            // The inflated layout must contain android.R.id.text1.
            TextView messageView = (TextView) this.view.findViewById(android.R.id.text1);
            messageView.setText(message);
        } else {
            super.setMessage(message);
        }
        return this;
    }

    /**
     * Allows adding an optional checkbox to the bottom of the message in this
     * dialog. In order to do this, we must retrieve the LayoutInflater from the
     * context, and then inflate a separate layout in place of the
     * <code>setMessage()</code> call. The caller's message is then added to the
     * view id referenced by <code>android.R.id.text1</code> in the layout,
     * which is expected to be included in the layout XML. The caller's text is
     * set into the Checkbox text area.
     * 
     * @param text
     *            the caller's text to appear beside the checkbox.
     * @param onCheckChangeListener
     *            an instance of a listener, invoked when the check box has been
     *            chosen.
     * 
     * @return this class, so that additional actions may be appended.
     */
    public final DialogBuilder setCheckBox(CharSequence text,
            CompoundButton.OnCheckedChangeListener onCheckChangeListener) {

        // Uses the message set so far. A later setMessage updates the same text view.
        CharSequence message = this.message;
        final Context c = this.context;
        final ResourcesBean bean = this.bean;

        // Throws for a bean without a checkbox layout, including the empty bean made for a null
        // argument.
        if (bean == null || !bean.hasCheckboxLayout()) {
            throw new IllegalStateException("no checkbox dialog layout in resources bean");
        }

        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout must contain a TextView android.R.id.text1 and a CheckBox
        // android.R.id.checkbox, otherwise the calls below throw.
        View layout = inflater.inflate(bean.getCheckboxLayout(), null);
        TextView textView = (TextView) layout.findViewById(android.R.id.text1);
        textView.setText(message);

        CheckBox checkbox = (CheckBox) layout.findViewById(android.R.id.checkbox);
        checkbox.setText(text);
        checkbox.setOnCheckedChangeListener(onCheckChangeListener);
        this.view = layout;
        this.setView(layout);
        // Clears the builder's own message so the text appears only inside the inflated layout,
        // not twice.
        super.setMessage(null);
        return this;
    }
}
