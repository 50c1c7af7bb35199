/*
 * Static helpers that restyle an AlertDialog once it is on screen and that guard showing it.
 * AppAlertDialog's show listener runs setDialogConfig, which styles the three buttons, replaces
 * their click handling with the supplied listeners and restyles the message text. On the first
 * show of an AppAlertDialog it also injects a header ImageView and a spacer beside the message.
 * canShow and show check that the dialog and activity can display, and Mode supplies localized
 * prompt texts.
 */
package cyrato.lib.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cyrato.R;
import cyrato.lib.BaseActivity;
import cyrato.lib.Lang;
import cyrato.lib.activity.AlertPromptManager;
import cyrato.lib.ui.params.LinearParams;

import java.util.HashMap;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public  class DialogCompiler
{
    /**
     * Fixed view id given to the injected ImageView; finding it on a later show tells
     * setDialogConfig the image was already added.
     */
    private static final int IMAGE_VIEW = 340000543;

    /**CUSTOMIZE DIALOG THEME*/
    static void setDialogConfig(final AlertPromptManager context, final AlertDialog dialog,
                                final DialogInterface.OnClickListener negative, final DialogInterface.OnClickListener positive, final DialogInterface.OnClickListener neutral)
    {

        // Any failure while styling is printed and swallowed, so the dialog still appears,
        // possibly unstyled.
        try
        {
            // Buttons are keyed by their DialogInterface constant, which each click handler
            // switches on to pick the matching listener.
            final HashMap<Integer, Button> map = new HashMap<>();

            map.put(DialogInterface.BUTTON_NEGATIVE, getButton(context, dialog, DialogInterface.BUTTON_NEGATIVE));
            map.put(DialogInterface.BUTTON_POSITIVE, getButton(context, dialog, DialogInterface.BUTTON_POSITIVE));
            map.put(DialogInterface.BUTTON_NEUTRAL, getButton(context, dialog, DialogInterface.BUTTON_NEUTRAL));

            for (final Integer key : map.keySet())
            {
                Button button = map.get(key);
                if (button != null)
                {
                    // A View.OnClickListener replaces AlertDialog's own handler, so clicks no
                    // longer dismiss the dialog on their own; listeners receive 0 as which instead
                    // of the button constant.
                    button.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            switch (key)
                            {
                                case DialogInterface.BUTTON_POSITIVE:
                                    if (positive != null) positive.onClick(dialog, 0);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    if (negative != null) negative.onClick(dialog, 0);
                                    break;
                                case DialogInterface.BUTTON_NEUTRAL:
                                    if (neutral != null) neutral.onClick(dialog, 0);
                                    break;
                            }
                        }
                    });
                }
            }
            TextView textMessage=dialog.findViewById(android.R.id.message);
            if(textMessage!=null)
            {
                // The 15dp top margin is converted to pixels through BaseActivity.toPx.
                textMessage.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, BaseActivity.toPx(15f, context),0,0}));
                textMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13f);
                textMessage.setGravity(Gravity.CENTER);
                textMessage.setTextColor(Color.GRAY);
            }
            // The image and spacer go into the message view's parent, on the first show only.
            // Without a message view, null is passed and editView's cast fails silently.
            if (dialog instanceof AppAlertDialog && dialog.findViewById(IMAGE_VIEW)==null) editView((AppAlertDialog) dialog, context, textMessage!=null?textMessage.getParent():null);
        } catch (Throwable e)
        { e.printStackTrace();
        }
    }



    private static Button getButton(Activity context, AlertDialog dialog, int type)
    {
        // When the dialog returns no button for this type, null comes back unstyled and
        // setDialogConfig skips it.
        Button button = dialog.getButton(type);
        if (button != null)
        {
            switch (type)
            {
                case DialogInterface.BUTTON_NEGATIVE:
                    button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13f);
                    button.setTextColor(Color.GRAY);
                    button.setBackgroundResource(R.drawable.button_lite_outline_transparent);
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13f);
                    button.setTextColor(Color.WHITE);
                    button.setBackgroundResource(R.drawable.button_accent);
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13f);
                    button.setTextColor(Color.GRAY);
                    break;
            }
            // Shrinks the drawn button to 90% without changing its layout size.
            button.setScaleX(0.9f);
            button.setScaleY(0.9f);
            // Edits the existing layout params in place, fixing the height at 40dp; the minimum
            // width is set to 80dp.
            button.getLayoutParams().height=BaseActivity.toPx(40f, context);
            button.setMinimumWidth(BaseActivity.toPx(80f, context));
            button.setPadding(0,0,0,0);
        }
        return button;
    }

    private static void editView(final AppAlertDialog dialog, AlertPromptManager context, ViewParent parent)
    {
        try
        {
            // The cast also throws when the parent is not a LinearLayout, and the catch then
            // leaves the dialog without an image.
            LinearLayout layout=(LinearLayout)parent;
            ImageView imageView=image(context);
            layout.addView(imageView);
            layout.addView(space(context));
            // Hands the view to the dialog, which applies any stored resource and makes the view
            // visible only when that resource is non-zero.
            dialog.setImageView(imageView);
        }catch(Throwable ignored){}
    }

    private static View space(Activity context)
    {
        Space space=new Space(context);
        // Zero height with weight 1 lets the spacer take up leftover vertical space in the parent.
        space.setLayoutParams(LinearParams.get(WRAP_CONTENT,0,1f));
        return space;
    }

    private static ImageView image(AlertPromptManager context)
    {
        ImageView imageView=new ImageView(context);
        imageView.setId(IMAGE_VIEW);
        // Elevation is added only when the activity's isMaterial flag is set.
        if(context.isMaterial)imageView.setElevation(4f);
        int size=BaseActivity.toPx(70f, context);
        int margin=BaseActivity.toPx(20f, context);
        // A 70dp square, centred, with 20dp margins above and below.
        imageView.setLayoutParams(LinearParams.get(size,size, new int[]{0,margin,0,margin}, Gravity.CENTER));
        // Starts hidden; AppAlertDialog.checkImage shows it once a non-zero resource is present.
        imageView.setVisibility(View.GONE);
        return  imageView;
    }

    static boolean canShow(Dialog dialog, Activity activity)
    {
        // Refuses when the dialog is null or already showing, or when the activity is null or
        // finishing, so nothing is shown on a closing window.
        return dialog!=null&&!dialog.isShowing()&&activity!=null&&!activity.isFinishing();
    }

    public  enum Mode
    {
        /**
         * Each constant's toString returns its localized prompt text from Lang; CUSTOM returns an
         * empty string.
         */
        WAITING
        {
            @Override
            public String toString()
            {
                return Lang.PROMPT_CONNECTING.toString();
            }
        },
        INTERNET
        {
            @Override
            public String toString()
            {
                return Lang.PROMPT_INTERNET.toString();
            }
        },
        ERROR
        {
            @Override
            public String toString()
            {
                return Lang.PROMPT_ERROR.toString();
            }
        },
        CUSTOM
        {
            @Override
            public String toString()
            {
                return "";
            }
        }
    }

    public static  void show(Dialog dialog, Activity activity)
    {
        try
        {
            // Same guard as AppAlertDialog.show but for any Dialog; exceptions from show are
            // printed rather than thrown.
            if (canShow(dialog, activity)) dialog.show();
        }
        catch (Throwable e){e.printStackTrace();}
    }
}
