/*
 * Delivers commands, each an id, two ints and an optional object, to one OnCommandListener through
 * an Android Handler. onExecute runs on the thread whose Looper was current when the CommandMgr
 * was built, after an optional delay. sendCommand may be called from any thread.
 */
package jp.co.lanvebex.android.extoragelink.mountusb;

import android.os.Handler;
import android.os.Message;

public class CommandMgr {

    public CommandMgr(OnCommandListener commandListener) {

        mOnCommandListener = commandListener;
        mCommandHandler = new CommandHandler();
    }

    public interface OnCommandListener {
        public void onExecute(int id, int arg1, int arg2, Object obj);
    }

    private OnCommandListener mOnCommandListener = null;

    private CommandHandler mCommandHandler = null;

    public class CommandHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            if (msg != null) {
                commandExecute(msg.what, msg.arg1, msg.arg2, msg.obj);
            }
        }

        public void commandExecute(int command, int arg1, int arg2, Object obj) {

            // With no listener, messages are consumed and ignored.
            if (mOnCommandListener != null) {
                mOnCommandListener.onExecute(command, arg1, arg2, obj);
            }
        }
    }

    public void sendCommand(int command) {
        sendCommand(command, 0, 0, null, 0);
    }

    public void sendCommand(int command, int arg1, int arg2) {
        sendCommand(command, arg1, arg2, null, 0);
    }

    /**
     * delay is in milliseconds, and 0 queues the command behind messages already waiting. Any
     * exception while queuing is dropped, so a failed send is silent.
     */
    public void sendCommand(int command, int arg1, int arg2, Object obj, int delay) {

        if (mCommandHandler != null) {
            try {
                Message msg = new Message();

                msg.what = command;
                msg.arg1 = arg1;
                msg.arg2 = arg2;
                msg.obj = obj;
                mCommandHandler.sendMessageDelayed(msg, delay);

            } catch (Exception e) {
            }
        }
    }
}
