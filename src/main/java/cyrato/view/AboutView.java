/*
 * Builds the about or rules screen: a white root holding a toolbar and, below it, a scrollable
 * column with a logo, a row of social-link buttons and one long text block. The text comes from
 * the cached handshake, and context.aboutType picks the about text or the rules text. The scroll
 * view is placed with a BELOW rule on the toolbar's view id, so the toolbar must keep that id. The
 * social buttons come from LIST and appear in its order.
 */
package cyrato.view;

import android.graphics.Color;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import cyrato.R;
import cyrato.activity.AboutActivity;
import cyrato.lib.BaseView;
import cyrato.lib.instance.UserInstance;
import cyrato.lib.ui.bar.AppToolbar;
import cyrato.lib.ui.button.AppButton;
import cyrato.lib.ui.params.FrameParams;
import cyrato.lib.ui.params.LinearParams;
import cyrato.lib.ui.params.RelativeParams;
import cyrato.lib.ui.text.AppText;
import cyrato.model.Handshake;

import static android.util.TypedValue.COMPLEX_UNIT_DIP;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class AboutView extends BaseView<AboutActivity> {

    /**
     * Each builder returns a detached view that is added here. The toolbar is added before the
     * list, and the list finds its place through the toolbar's id rather than through this order.
     */
    public AboutView(AboutActivity context) {
        super(context);
        setBackgroundResource(R.color.white);
        addView(toolbar());
        addView(list());
    }

    private View list() {

        NestedScrollView scrollView = new NestedScrollView(context);
        scrollView.setSmoothScrollingEnabled(true);
        // placed below the toolbar (view id 99666201)
        scrollView.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, 0, 0, 0}, new long[]{RelativeLayout.BELOW, 99666201L}));

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));

        container.addView(title());
        container.addView(social());
        container.addView(textField());

        scrollView.addView(container);

        return scrollView;
    }

    private View title() {
        int width = toPx(130f);
        ImageView image = new ImageView(context);
        // The height follows the logo's 204 by 107 shape. For example, if toPx(130f) gave 260 px,
        // the height is 260 * 107 / 204 = 136.37, which the cast truncates to 136.
        image.setLayoutParams(LinearParams.get(width, (int) (width * 107f / 204f), new int[]{0, big, 0, margin}, Gravity.CENTER_HORIZONTAL));
        image.setImageResource(R.mipmap.about_logo);
        return image;
    }

    private View social() {

        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, small, 0, small}));
        container.setBackgroundResource(R.color.colorPrimary);
        // Elevation is set only when isMaterial is true; otherwise the colored bar stays flat.
        if (isMaterial)
            container.setElevation(line);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{0, small, 0, small}, Gravity.CENTER_HORIZONTAL));

        // One button is added per LIST entry, in array order, so Instagram comes first even though
        // WEBSITE is declared first in the enum.
        for (SocialAccount account : LIST)
            linearLayout.addView(socialItem(account));

        container.addView(linearLayout);
        return container;
    }

    /**
     * The final parameter lets both anonymous listeners read the account. A tap opens its link
     * through the activity. A long press shows its label as a short toast.
     */
    private View socialItem(final SocialAccount socialAccount) {

        int width = toPx(40f);
        AppButton button = new AppButton(context);
        button.setLayoutParams(LinearParams.get(width, width, Gravity.CENTER_VERTICAL));
        button.setImageResource(socialAccount.getResource());
        button.setScale(0.95f);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.intentBrowse(socialAccount.getLink());
            }
        });

        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                context.toast(socialAccount.getHyper(), Toast.LENGTH_SHORT);
                // Returning true consumes the long press, so the click listener does not also fire
                // and open the browser.
                return true;
            }
        });

        return button;
    }

    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context);
        // list() refers to this id in its BELOW rule, so the two numbers must match.
        toolbar.setId(99666201);
        toolbar.setBackgroundColor(Color.WHITE);
        toolbar.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size));

        toolbar.setBackButton(Gravity.RIGHT);
        // Any aboutType other than ABOUT gets the rules title.
        toolbar.setText(context.aboutType == AboutActivity.AboutType.ABOUT ? "درباره ما" : "قوانین و مقررات", Gravity.CENTER);
        // This accent color is the one that shows, because it is applied after the white set
        // earlier.
        toolbar.setBackgroundColor(parseColor(R.color.colorAccent));
        toolbar.getContainer().addView(icon());

        return toolbar;
    }

    private View textField() {
        AppText aboutView = new AppText(context);
        aboutView.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{big, big + medium, big, big}));
        // The large line limit lets long server text wrap fully instead of being cut short.
        aboutView.setMaxLines(1000);
        aboutView.setTextColor(Color.DKGRAY);
        aboutView.setBackgroundColor(Color.WHITE);
        aboutView.setTextSize(COMPLEX_UNIT_DIP, 13);
        aboutView.setGravity(Gravity.RIGHT);

        // Any Throwable from reading the handshake, such as a NullPointerException when the
        // handshake or its information is null, is printed. The view is then returned without
        // text, so the screen still opens.
        try {
            Handshake handshake = UserInstance.getHandshake(context);
            if (context.aboutType == AboutActivity.AboutType.ABOUT)
                aboutView.setText(handshake.getInformation().getAbout_text());
            else
                aboutView.setText(handshake.getInformation().getRules_text());
            // The trailing blank lines leave empty space under the text at the bottom of the
            // scroll.
            aboutView.append("\n\n\n\n");
            // The link color applies to the spans that Linkify creates below.
            aboutView.setLinkTextColor(context.parseColor(R.color.colorPrimaryDark));
            Linkify.addLinks(aboutView, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
            Linkify.addLinks(aboutView, Linkify.ALL);
        }catch (Throwable e){
            e.printStackTrace();
        }

        return aboutView;
    }

    private View icon() {
        // The icon box is a square as tall as the toolbar, on the left edge, opposite the back
        // button on the right.
        int width = toolbar_size;
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(FrameParams.get(width, width, new int[]{0, 0, 0, 0}, Gravity.CENTER_VERTICAL | Gravity.LEFT));

        ImageView image = new ImageView(context);
        image.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT, Gravity.CENTER_HORIZONTAL));
        image.setImageResource(R.mipmap.logo_white);
        frameLayout.addView(image);

        return frameLayout;
    }

    /**
     * Each constant bundles a drawable for the button, a URL to open on tap and a label shown on
     * long press.
     */
    public enum SocialAccount {
        WEBSITE(R.mipmap.social_wb, "https://magazine.example", "وبسایت"),
        INSTAGRAM(R.mipmap.social_ins, "https://instagram.com/magazine_app", "اینستاگرام"),
        TELEGRAM(R.mipmap.social_tel, "https://t.me/joinchat/INVITE_HASH_PLACEHOLDER", "تلگرام");
        private int resource;
        private String hyper;
        private String link;
        /**
         * The constructor takes the link before the label, which is why each constant lists the
         * URL second and the label third.
         */
        SocialAccount(int resource, String link, String hyper) {
            this.resource = resource;
            this.hyper = hyper;
            this.link = link;
        }

        public String getHyper() {
            return hyper;
        }

        public void setHyper(String hyper) {
            this.hyper = hyper;
        }

        public int getResource() {
            return resource;
        }

        public void setResource(int resource) {
            this.resource = resource;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }

    /**
     * This array, not the enum's declaration order, decides which buttons social() shows and in
     * what sequence.
     */
    public static final SocialAccount[] LIST = new SocialAccount[] {
            SocialAccount.INSTAGRAM,
            SocialAccount.WEBSITE,
            SocialAccount.TELEGRAM,
    };

}
