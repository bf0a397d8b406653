/*
 * Base for dialogs that run a task: the subclass fills in an AlertDialog, and this class swaps its
 * content for a circular or horizontal progress display and back. Progress events from the
 * EventServer bus arrive on the main thread. They are forwarded to the dialog only while its view
 * exists, between onCreateView and onDestroyView. While a progress mode is set, the dialog refuses
 * to dismiss and the positive button is hidden. The subclass reports its outcome through response
 * to a Listener.
 */
package jp.co.lanvebex.android.extoragelink.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.event.EventServer;
import jp.co.lanvebex.android.extoragelink.event.EventTask;
import jp.co.lanvebex.android.extoragelink.task.Task;
import jp.co.lanvebex.android.extoragelink.util.UtilClass;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class DialogTask extends DialogFragment {

    public interface Listener {

        void onTaskEnd(DialogTask dialog, int result);
    }

    /**
     * Selects the progress display; HORIZONTAL2 shows both bars plus their text labels.
     */
    public enum Progress {

        CIRCULAR,
        HORIZONTAL,
        HORIZONTAL2
    }

    /**
     * Inflates the task layout once and keeps the subclass view inside its content area, so the
     * progress widgets around it stay in place.
     */
    private static class DialogEx extends AlertDialog {

        private final View _view;
        private final ViewGroup _view_content;
        private final ProgressBar _view_circular;
        private final ProgressBar _view_horizontal;
        private final ProgressBar _view_horizontal2;
        private final TextView _view_text_horizontal;
        private final TextView _view_text_horizontal2;
        private Button _view_positive;
        private Button _view_negative;
        private Button _view_neutral;
        private Progress _progress;
        private boolean _positive;
        private boolean _negative;
        private boolean _neutral;

        private boolean _progressIgnore;
        private boolean _dismiss;
        private long _maxValue = 0;

        DialogEx(Context context){
            super(context);

            _view = View.inflate(getContext(), R.layout.dialog_task, null);
            _view_content = (ViewGroup)_view.findViewById(R.id.content);
            _view_circular = (ProgressBar)_view.findViewById(R.id.circular);
            _view_horizontal = (ProgressBar)_view.findViewById(R.id.horizontal);
            _view_horizontal2 = (ProgressBar)_view.findViewById(R.id.horizontal2);
            _view_horizontal2.setMax(100);
            _view_text_horizontal = (TextView)_view.findViewById(R.id.text_horizontal);
            _view_text_horizontal2 = (TextView)_view.findViewById(R.id.text_horizontal2);

            // All three buttons start allowed; enable changes these flags.
            _positive = true;
            _negative = true;
            _neutral  = true;

            super.setView(_view);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The buttons only exist after AlertDialog's own onCreate, so they are fetched here
            // and are null before this point.
            _view_positive = getButton(BUTTON_POSITIVE);
            _view_negative = getButton(BUTTON_NEGATIVE);
            _view_neutral  = getButton(BUTTON_NEUTRAL);

            setView();
        }

        /**
         * Both overloads put the given view into the content area and keep the outer task layout
         * as the dialog's view, so subclass calls cannot replace the progress widgets.
         */
        public void setView(View view){

            _view_content.removeAllViews();
            _view_content.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            super.setView(_view);
        }

        public void setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom){

            _view_content.removeAllViews();
            _view_content.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            super.setView(_view, viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
        }

        @Override
        public void dismiss() {

            // A dialog showing progress never dismisses; otherwise it dismisses only after cancel
            // has set _dismiss, so a plain dismiss call on its own does nothing.
            if(_progress != null){
                return;
            }

            if(!_dismiss){
                return;
            }

            super.dismiss();
        }

        @Override
        public void cancel() {
            // While progress shows, cancel is blocked unless _progressIgnore is set. Even then,
            // dismiss above still returns, so the cancel is delivered but the window stays until
            // progress is cleared.
            if(!_progressIgnore){
                if(_progress != null){
                    return;
                }
            }

            _dismiss = true;
            super.cancel();
        }

        /**
         * Passing null leaves progress mode and brings back the content and buttons.
         */
        void progress(Progress progress){

            _progress = progress;

            setView();
        }

        void progress(int current, int max){

            _view_horizontal.setMax(max);
            _view_horizontal.setProgress(current);
        }

        // The second bar always runs 0..100; values are scaled against the last known maximum
        void progress2(long current, long max, String name){
            // A negative max keeps the previous maximum. For example, max 200 followed by current
            // 50 with max -1 sets the bar to 25. With no positive maximum known, current is used
            // directly as a percentage.
            if (max >= 0) {
                _view_horizontal2.setMax(100);
                _maxValue = max;
            }
            // A negative current leaves the bar as it is.
            if(current >= 0){
                if (_maxValue > 0) {
                    _view_horizontal2.setProgress((int) (current * 100.0 / _maxValue));
                } else{
                    _view_horizontal2.setProgress((int) current);
                }
                try {
                    _view_horizontal2.invalidate();
                }catch (Exception e) {;}
            }
            // A null name keeps the current label.
            if (name != null){
                _view_text_horizontal2.setText(name);
                try {
                    _view_horizontal2.invalidate();
                }catch (Exception e) {;}
            }
        }

        void enable(int which, boolean enable){

            if(which == BUTTON_POSITIVE){
                _positive = enable;
            }else if(which == BUTTON_NEGATIVE){
                _negative = enable;
            }else if(which == BUTTON_NEUTRAL){
                _neutral = enable;
            }

            setView();
        }

        /**
         * Does nothing before onCreate has fetched the buttons; a null text hides the button, and
         * any other text shows it.
         */
        void update(int which, CharSequence text){

            Button view = null;
            if(which == BUTTON_POSITIVE){
                view = _view_positive;
            }else if(which == BUTTON_NEGATIVE){
                view = _view_negative;
            }else if(which == BUTTON_NEUTRAL){
                view = _view_neutral;
            }

            if(view == null){
                return;
            }

            view.setVisibility(text != null ? View.VISIBLE : View.GONE);
            view.setText(text);
        }

        /**
         * Applies the current state. Content shows only when no progress mode is set. During
         * progress the positive button is hidden and disabled, while the negative button keeps its
         * visibility flag and is not disabled.
         */
        private void setView(){

            _view_content.setVisibility(_progress == null
                ? View.VISIBLE
                : View.GONE);

            _view_circular.setVisibility(_progress == Progress.CIRCULAR
                ? View.VISIBLE
                : View.INVISIBLE);
            _view_horizontal.setVisibility(_progress == Progress.HORIZONTAL   || _progress == Progress.HORIZONTAL2
                ? View.VISIBLE
                : View.INVISIBLE);
            _view_horizontal2.setVisibility(_progress == Progress.HORIZONTAL2
                ? View.VISIBLE
                : View.GONE);
            _view_text_horizontal.setVisibility(_progress == Progress.HORIZONTAL2
                ? View.VISIBLE
                : View.GONE);
            _view_text_horizontal2.setVisibility(_progress == Progress.HORIZONTAL2
                ? View.VISIBLE
                : View.GONE);

            if(_view_positive != null){
                _view_positive.setEnabled(_progress == null && _positive);
                if(_progress != null) {
                    _view_positive.setVisibility(View.GONE);
                } else{
                    _view_positive.setVisibility(_positive ? View.VISIBLE : View.GONE);
                }
            }
            if(_view_negative != null){
                if (_progress != null) {
                    _view_negative.setVisibility(_negative ? View.VISIBLE : View.GONE);
                } else {
                    _view_negative.setEnabled(_progress == null && _negative);
                    _view_negative.setVisibility(_negative ? View.VISIBLE : View.GONE);
                }
            }
            if(_view_neutral != null){
                // Only whether the neutral button is enabled changes here; its visibility is never
                // touched.
                _view_neutral.setEnabled(_progress == null && _neutral);
            }
        }
    }

    /**
     * Set in onCreateView and cleared in onDestroyView; every wrapper below except
     * setProgressIgnore skips its call while this is null.
     */
    private DialogEx _dialog;

    /**
     * final, so subclasses configure the dialog only through the abstract overload, which receives
     * the DialogEx before it is shown.
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState){

        DialogEx dialog = new DialogEx(getActivity());
        onCreateDialog(dialog);

        return dialog;
    }

    protected abstract void onCreateDialog(AlertDialog dialog);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The dialog is created before onCreateView, so it is available here; registering on the
        // bus at the same point ties event delivery to the view's lifetime.
        _dialog = UtilClass.cast(getDialog(), DialogEx.class);

        EventServer.register(this);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {

        EventServer.unregister(this);
        _dialog = null;

        super.onDestroyView();
    }

    /**
     * Delivered on the main thread because the handlers update views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventTask.Progress event){

        progress(event.current, event.max);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventTask.Progress2 event){

        progress2(event.current, event.max, event.name);
    }

    /**
     * Reports result only when parent implements Listener; otherwise the result is dropped.
     */
    protected void response(Object parent, int result){

        Listener listener = UtilClass.cast(parent, Listener.class);

        if(listener != null){
            listener.onTaskEnd(this, result);
        }
    }

    protected void response(Object parent, Task task){

        response(parent, task.result());
    }

    /**
     * Closing goes through cancel, so it follows the same progress rules as a user cancel.
     */
    protected void close(){
        cancel();
    }

    protected void cancel(){
        if(_dialog != null){
            _dialog.cancel();
        }
    }

    protected void progress(Progress progress){

        if(_dialog != null){
            _dialog.progress(progress);
        }
    }

    private void progress(int current, int max){

        if(_dialog != null){
            _dialog.progress(current, max);
        }
    }

    private void progress2(long current, long max, String name){
        if(_dialog != null){
            _dialog.progress2(current, max, name);
        }
    }

    protected void enable(int which, boolean enable){

        if(_dialog != null){
            _dialog.enable(which, enable);
        }
    }

    protected void update(int which, CharSequence text){

        if(_dialog != null){
            _dialog.update(which, text);
        }
    }

    /**
     * Unlike the other helpers, it reads _dialog without a null check, so call it only between
     * onCreateView and onDestroyView.
     */
    protected void setProgressIgnore(boolean ignore){
        _dialog._progressIgnore = ignore;
    }
}
