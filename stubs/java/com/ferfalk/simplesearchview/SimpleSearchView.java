/* Small stand-in for SimpleSearchView (com.ferfalk.simplesearchview), written for this app's calls:
 * a search bar laid over the toolbar, hidden until its menu item is tapped, holding a text field and a
 * clear button, opened and closed with a circular reveal. */
package com.ferfalk.simplesearchview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewAnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.ferfalk.simplesearchview.utils.DimensUtils;

/**
 * A search bar built in code from a single-line text field and a clear button, hidden until
 * showSearch runs. Each edit is passed to onQueryTextChange, and the search key goes to
 * onQueryTextSubmit; the keyboard is hidden unless that call returns true. showSearch and
 * closeSearch flip the open flag and fire the shown or closed callback at once. They then play a
 * circular reveal from revealAnimationCenter, and the animation callbacks fire when it ends, or
 * straight away when the view has no size or window. The clear button empties the text, or closes
 * the bar when the text is already empty.
 */
public class SimpleSearchView extends FrameLayout {
    private final EditText searchEditText;
    private final Point revealAnimationCenter;
    private OnQueryTextListener onQueryTextListener;
    private SearchViewListener searchViewListener;
    private boolean open;

    public SimpleSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int iconSize = DimensUtils.convertDpToPx(48, context);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        searchEditText = new EditText(context);
        searchEditText.setSingleLine(true);
        searchEditText.setHint("Search");
        searchEditText.setTextColor(Color.DKGRAY);
        searchEditText.setBackground(null);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setPadding(iconSize / 3, 0, iconSize, 0);
        addView(searchEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ImageButton clearButton = new ImageButton(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setBackground(null);
        clearButton.setContentDescription("Clear");
        clearButton.setOnClickListener(v -> clearOrClose());
        addView(clearButton, new LayoutParams(iconSize, iconSize, Gravity.END | Gravity.CENTER_VERTICAL));

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (onQueryTextListener != null) {
                    onQueryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (actionId == EditorInfo.IME_NULL
                    && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                String query = searchEditText.getText().toString();
                if (onQueryTextListener == null || !onQueryTextListener.onQueryTextSubmit(query)) {
                    hideKeyboard();
                }
                return true;
            }
            return false;
        });

        // The reveal starts from the middle of the toolbar's last action icon until a caller moves it.
        revealAnimationCenter = new Point(getResources().getDisplayMetrics().widthPixels - iconSize / 2,
                DimensUtils.convertDpToPx(28, context));
        setVisibility(GONE);
    }

    /** Tapping the item opens the search. */
    public void setMenuItem(MenuItem menuItem) {
        menuItem.setOnMenuItemClickListener(item -> {
            showSearch();
            return true;
        });
    }

    public Point getRevealAnimationCenter() {
        return revealAnimationCenter;
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }

    public void showSearch() {
        if (open) {
            return;
        }
        open = true;
        setVisibility(VISIBLE);
        searchEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(searchEditText, 0);
        }
        if (searchViewListener != null) {
            searchViewListener.onSearchViewShown();
        }
        reveal(true);
    }

    /** Empties the text field and hides the bar. */
    public void closeSearch() {
        if (searchEditText.length() > 0) {
            searchEditText.setText(null);
        }
        hideKeyboard();
        searchEditText.clearFocus();
        if (!open) {
            setVisibility(GONE);
            return;
        }
        open = false;
        if (searchViewListener != null) {
            searchViewListener.onSearchViewClosed();
        }
        reveal(false);
    }

    /** Closes the search when it is open; returns whether it was, that is whether the press was used. */
    public boolean onBackPressed() {
        if (open) {
            closeSearch();
            return true;
        }
        return false;
    }

    private void clearOrClose() {
        if (searchEditText.length() == 0) {
            closeSearch();
            return;
        }
        searchEditText.setText(null);
        if (onQueryTextListener != null) {
            onQueryTextListener.onQueryTextCleared();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }

    private void reveal(final boolean show) {
        if (!isAttachedToWindow() || getWidth() == 0 || getHeight() == 0) {
            onRevealEnd(show);
            return;
        }
        int x = revealAnimationCenter.x;
        int y = revealAnimationCenter.y;
        float radius = (float) Math.hypot(Math.max(x, getWidth() - x), Math.max(y, getHeight() - y));
        Animator animator = ViewAnimationUtils.createCircularReveal(this, x, y, show ? 0 : radius, show ? radius : 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onRevealEnd(show);
            }
        });
        animator.start();
    }

    private void onRevealEnd(boolean show) {
        if (!show && !open) {
            setVisibility(GONE);
        }
        if (searchViewListener != null) {
            if (show) {
                searchViewListener.onSearchViewShownAnimation();
            } else {
                searchViewListener.onSearchViewClosedAnimation();
            }
        }
    }

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);

        boolean onQueryTextCleared();
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();

        void onSearchViewShownAnimation();

        void onSearchViewClosedAnimation();
    }
}
