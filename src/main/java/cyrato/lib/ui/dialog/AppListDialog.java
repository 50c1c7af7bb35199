/*
 * Builds a searchable list dialog: a gray header with a search icon and text field sits above a
 * RecyclerView backed by a SearchAdaptor. setData keeps a copy of the full item set in all and
 * mirrors it into list, the collection given to the adaptor. Each text change lowercases the query
 * and rebuilds list, from all when the query is empty or through the caller's Listener.onSearch
 * otherwise, then refreshes the adaptor. The same Listener is handed to the adaptor for item
 * selection.
 */
package cyrato.lib.ui.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cyrato.R;
import cyrato.lib.BaseActivity;
import cyrato.lib.Lang;
import cyrato.lib.adaptor.SearchAdaptor;
import cyrato.lib.ui.params.FrameParams;
import cyrato.lib.ui.params.LinearParams;
import cyrato.lib.ui.text.AppEditText;

import java.util.ArrayList;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class AppListDialog extends AppAlertDialog
{
    /**
     * Kept as BaseActivity rather than the superclass's AlertPromptManager, for the size fields
     * big, margin and medium used in layout.
     */
    private BaseActivity context;
    private Listener listener;
    private SearchAdaptor adaptor;
    /**
     * Items currently displayed; the code clears and refills it in place and never reassigns it,
     * because it is the instance passed to the adaptor.
     */
    private ArrayList list=new ArrayList();
    /**
     * Full unfiltered set; setData replaces it with a copy, so later changes to the caller's list
     * do not alter it.
     */
    private ArrayList all =new ArrayList();

    
    public AppListDialog(BaseActivity context, Listener listener)
    {
        super(context);
        this.listener = listener;
        this.context = context;
        // Created before createView because listSearchContainer attaches this adaptor to the
        // RecyclerView.
        adaptor=new SearchAdaptor(context,list,SearchAdaptor.Type.ITEM);
        adaptor.setListener(listener);
        setView(createView());
        setCancelable(true);
        // The handler must dismiss the dialog itself, since DialogCompiler replaces the button's
        // click handling at show time.
        setNeutralButton(Lang.DIALOG_DISCARD.toString(), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
    }
    
    private View createView()
    {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(listSearchHeader());
        linearLayout.addView(listSearchContainer());
        return linearLayout;
    }

    private View listSearchHeader()
    {
        FrameLayout frameLayout = new FrameLayout(context);
        // Header height is the sum of the activity's big and margin sizes.
        frameLayout.setLayoutParams(LinearParams.get(MATCH_PARENT, context.big + context.margin));
        frameLayout.setBackgroundResource(R.color.gray);
        frameLayout.addView(searchIcon());
        frameLayout.addView(searchInput());
        return frameLayout;
    }

    private View searchInput()
    {
        AppEditText editText = new AppEditText(context);
        // Text starts two margins in from the left, leaving room for the icon that searchIcon
        // places at medium from the left edge.
        editText.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT, new int[]{context.margin + context.margin, 0, context.medium, 0}));
        editText.setSingleLine();
        editText.setMaxLines(1);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextColor(Color.DKGRAY);
        editText.setHintTextColor(Color.GRAY);
        editText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12f);
        editText.setHint("Search ...");
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Lowercased before searching, so Listener.onSearch always receives a lowercase
                // query; for example, typing "Rome" calls search("rome").
                search(editable.toString().toLowerCase());
            }
        });
        editText.setPadding(0, 0, 0, 0);
        return editText;
    }

    private View searchIcon()
    {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(FrameParams.get(context.margin, context.margin, new int[]{context.medium, 0, 0, 0}, Gravity.LEFT|Gravity.CENTER_VERTICAL));
        imageView.setImageResource(R.drawable.ic_search_dark);
        return imageView;
    }

    private View listSearchContainer()
    {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adaptor);
        return recyclerView;
    }

    private void search(String s)
    {
        // Cleared first, so onSearch adds into an empty destination and results never pile up
        // across keystrokes.
        list.clear();
        // An empty query, such as after deleting all text, shows every item from all without
        // calling the listener.
        if(s.length()==0) list.addAll(all);
        else listener.onSearch(s, all, list);
        adaptor.notifyDataSetChanged();
    }

    public interface Listener
    {
        void onSelect(Object object);
        /**
         * Implementations read matches from source and add them to destination, which is already
         * empty and is the list the adaptor displays.
         */
        void onSearch(String query, ArrayList<Object> source, ArrayList<Object> destination);
    }

    public void setData(ArrayList list)
    {
        // The argument must not be null, because the ArrayList copy constructor throws on null.
        all =new ArrayList(list);
        this.list.clear();
        this.list.addAll(all);
        // Search text still in the field is not reapplied; the full new set shows until the next
        // edit.
        adaptor.notifyDataSetChanged();
    }
}
