package app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.landscapepkmaster.activity.TextEditAct;
import com.pkmaster.pkfilms.R;

import java.util.ArrayList;

/**
 * One EditText per entry of texts. Entries start as hints, and each row's typed text replaces its
 * own entry.
 */
public class TextEditAdapter extends RecyclerView.Adapter {


    public ArrayList texts;
    /**
     * Static, so every instance uses the context of the last adapter built. It must be a
     * TextEditAct.
     */
    public static Context context;

    public TextEditAdapter(ArrayList texts, Context context) {
        this.texts = texts;
        this.context = context;
    }


    /**
     * Each position has its own view type, so a holder is rebound only to the position it was made
     * for. The watchers added on every bind all write that same slot.
     */
    @Override
    public int getItemViewType(int position) {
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
        // The last row's options differ from the others only in the low value, 6 instead of 5.
        // These match the listener below: 6 calls onDoneAction, 5 calls onFieldAction.
        if (position == this.texts.size() - 1) {
            holder.editText.setImeOptions(268435462);
        } else {
            holder.editText.setImeOptions(268435461);
        }
        holder.editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                TextEditAdapter.this.texts.set(position, holder.editText.getText().toString());
            }
        });
        holder.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == 5) {
                    TextEditAdapter.this.onFieldAction(position);
                    return true;
                } else if (actionId != 6) {
                    // Other action ids are not consumed and fall through to default handling.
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
                // gesture. Masked action 8 hands it back and consumes the event.
                if (holder.editText.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & 255) {
                        case 8:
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

    public void onDoneAction() {
        ((TextEditAct) context).sendResultAndFinish();
    }

    public void onFieldAction(int position) {
        ((TextEditAct) context).focusRow(position);
    }

}
