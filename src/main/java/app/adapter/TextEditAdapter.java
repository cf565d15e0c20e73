/*
 * Shows one editable row per entry in texts, using each entry as the row's hint and writing typed
 * text back into the same list object the caller passed in. Every row but the last offers Next,
 * which asks the hosting TextEditAct to focus a row. The last row offers Done, which asks the host
 * to send the result and close. The host must be a TextEditAct, because both callbacks cast the
 * shared context to it.
 */
package app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.landscapepkmaster.activity.TextEditAct;
import com.pkmaster.pkfilms.R;

import java.util.ArrayList;

public class TextEditAdapter extends RecyclerView.Adapter {


    /**
     * Holds the hint text on first bind and the user's text after edits, since onTextChanged
     * overwrites the slot at the row's position.
     */
    public ArrayList texts;
    /**
     * Static, so each constructor replaces it for every instance; the callbacks use whichever
     * context was set last.
     */
    public static Context context;

    public TextEditAdapter(ArrayList texts, Context context) {
        this.texts = texts;
        this.context = context;
    }


    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so RecyclerView reuses a
        // holder only for the same position and the position captured in each listener stays
        // correct.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_zig_item, null);
        return new EditTextHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((EditTextHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return texts.size();
    }

    public void bindItem(final EditTextHolder holder, final int position) {
        holder.editText.setHint((CharSequence) texts.get(position));
        // The last row's options differ from the others only in the action, Done instead of Next.
        // These match the listener below: Done calls onDoneAction, Next calls onFieldAction.
        if (position == this.texts.size() - 1) {
            holder.editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        } else {
            holder.editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
        }
        // A new watcher is added on every bind. Because a holder only ever serves one position,
        // repeated watchers all write the same slot.
        holder.editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextEditAdapter.this.texts.set(position, holder.editText.getText().toString());
            }
        });
        holder.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // Passes this row's own position; which row gets focus is decided by focusRow.
                    TextEditAdapter.this.onFieldAction(position);
                    return true;
                } else if (actionId != EditorInfo.IME_ACTION_DONE) {
                    // Other actions return false so the editor's default handling still applies.
                    return false;
                } else {
                    TextEditAdapter.this.onDoneAction();
                    return true;
                }
            }
        });
        holder.editText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // While focused, the parent is asked not to intercept, so the field keeps the
                // gesture. ACTION_SCROLL hands it back and consumes the event.
                if (holder.editText.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_SCROLL:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            return true;
                        default:
                            return false;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Throws ClassCastException if context is not a TextEditAct.
     */
    public void onDoneAction() {
        ((TextEditAct) context).sendResultAndFinish();
    }

    /**
     * Throws ClassCastException if context is not a TextEditAct.
     */
    public void onFieldAction(int position) {
        ((TextEditAct) context).focusRow(position);
    }

}
