/*
 * Dialog with one note field: the caller sets a listener before showing it, OK passes the field's
 * text, which may be empty, to that listener and dismisses, and Cancel dismisses without calling
 * it.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.cymeza.notcampro.R;

/**
 * Asks for a note before a capture. OK hands the note to the listener and closes; Cancel only
 * closes.
 */
public class InfoDialogFragment extends AppCompatDialogFragment {

    public interface DialogActionListener {
        void onNoteEntered(String note);
    }

    /**
     * Held only in this field and set through setActionListener.
     */
    private DialogActionListener actionListener;

    public void setActionListener(DialogActionListener listener) {
        actionListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_info, container, false);
        EditText noteEdit = view.findViewById(R.id.edtNote);
        view.findViewById(R.id.btnOk).setOnClickListener(v -> {
            // actionListener must be set before OK is tapped; if none was set, this line throws
            // NullPointerException.
            actionListener.onNoteEntered(noteEdit.getText().toString());
            dismiss();
        });
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> dismiss());
        return view;
    }
}
