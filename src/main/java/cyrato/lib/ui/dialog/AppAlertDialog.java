/*
 * An AlertDialog whose button handlers, message styling and optional header image are applied each
 * time it is shown. A wrapping show listener hands the dialog's stored state to
 * DialogCompiler.setDialogConfig. Button setters only record the label and listener, and the click
 * wiring happens at show time. Message text is padded with blank lines unless an image is present,
 * and show() does nothing when DialogCompiler.canShow refuses.
 */
package cyrato.lib.ui.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import cyrato.R;
import cyrato.lib.activity.AlertPromptManager;

public class AppAlertDialog extends AlertDialog
{
    /**
     * Raw message as last set; checkImage decides whether the padded or plain form reaches the
     * superclass.
     */
    private CharSequence message;
    private AlertPromptManager context;
    private CallBack callBack;
    private CallBackMap callBackMap;
    /**
     * Resource id for the header image; checkImage treats 0 as no image, keeping the message
     * padded.
     */
    private int imageResource;
    private ImageView imageView;
    private OnClickListener neutralListener, positiveListener, negativeListener;


    public AppAlertDialog(@NonNull AlertPromptManager context)
    {
        super(context,R.style.Dialog);
        init(context);
    }

    public AppAlertDialog(@NonNull AlertPromptManager context, int themeResId)
    {
        super(context, themeResId);
        init(context);
    }



    private void init(AlertPromptManager context)
    {
        this.context=context;
        // Installs the wrapping show listener even when callers never set one, so DialogCompiler
        // styling still runs on show.
        setOnShowListener(null);
    }

    @Override
    public void setMessage(CharSequence message)
    {
        this.message = message;
        checkImage();
    }

    @Override
    public void setOnShowListener(OnShowListener listener)
    {
        // Each listener passed in is wrapped so styling runs first and the caller's callback
        // second; a later call replaces the earlier wrapper.
        super.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                DialogCompiler.setDialogConfig(context, AppAlertDialog.this, negativeListener, positiveListener, neutralListener);
                if (listener != null) listener.onShow(dialogInterface);
            }
        });
    }

    public void setNegativeButton(String title, final OnClickListener listener)
    {
        negativeListener=listener;
        // The label goes to the superclass with no listener. DialogCompiler attaches the stored
        // listener to the Button on show and replaces the default click handling, so the dialog
        // stays open unless the listener dismisses it.
        setButton(DialogInterface.BUTTON_NEGATIVE, title, (OnClickListener) null);
    }
    public void setPositiveButton(String title, final OnClickListener listener)
    {
        positiveListener=listener;
        setButton(DialogInterface.BUTTON_POSITIVE, title, (OnClickListener) null);
    }
    public void setNeutralButton(String title, final OnClickListener listener)
    {
        neutralListener=listener;
        setButton(DialogInterface.BUTTON_NEUTRAL, title, (OnClickListener) null);
    }

    @Override
    public void setCancelable(boolean flag)
    {
        super.setCancelable(flag);
        // Touch-outside cancelling follows the same flag, so setCancelable(false) also blocks
        // dismissal by tapping outside.
        super.setCanceledOnTouchOutside(flag);
    }

    @Override
    public void show()
    {
        if(DialogCompiler.canShow(this, context))  super.show();
    }

    public interface CallBack
    {
        void onSelect(int index);
    }

    public interface CallBackMap
    {
        void onSelect(String key, int value);
    }

    public final void setImageView(ImageView imageView)
    {
        // Called by DialogCompiler.editView after it injects the view; a resource set earlier
        // through setImageResource is applied here on first display.
        if (imageView == null) return;
        this.imageView = imageView;
        imageView.setImageResource(imageResource);
        checkImage();
    }

    public final void setImageResource(int resId)
    {
        this.imageResource=resId;
        if(imageView!=null) imageView.setImageResource(resId);
        checkImage();
    }

    private void checkImage()
    {
        // Example: message "Saved" with no image becomes "Saved\n\n"; a null message becomes just
        // "\n\n".
        if(imageResource==0||imageView==null) super.setMessage((message == null ? "" : message) + "\n\n");
        else
        {
            imageView.setVisibility(View.VISIBLE);
            super.setMessage(message);
        }
    }
}
