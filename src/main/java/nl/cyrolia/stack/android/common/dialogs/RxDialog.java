/*
 * Wraps an AlertDialog in an Observable that emits the tapped button, building a fresh dialog for
 * each subscription. Each requested DialogButton attaches its own click handler. Cancelling
 * completes the stream without emitting, and unsubscribing dismisses the dialog.
 */
package nl.cyrolia.stack.android.common.dialogs;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import nl.cyrolia.stack.R;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.Subscriptions;

/**
 * An rx dialog with optional positive (yes), neutral (ok) and negative (no) buttons. Tapping a button
 * emits it and completes.
 */
public final class RxDialog {

    private RxDialog() {
        // no instances
    }

    public static Observable<DialogButton> createDialog(Context context, int titleResourceId,
            int messageResourceId, DialogButton... buttons) {

        // Nothing is built or shown until subscription, and that work happens on the subscribing
        // thread.
        return Observable.create(subscriber -> {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                        .setTitle(titleResourceId)
                        .setMessage(messageResourceId);

                for (int i = 0, length = buttons.length; i < length; i++) {
                    DialogButton button = buttons[i];
                    button.handle(builder, subscriber);
                }

                // A back press or other cancel ends the stream with no button emitted.
                builder.setOnCancelListener(dialog -> subscriber.onCompleted());

                // only show the dialog while the activity is not finishing
                if (!((Activity) context).isFinishing()) {
                    AlertDialog presentedDialog = builder.show();
                    // Unsubscribing dismisses the shown dialog, so a caller can close it early.
                    subscriber.add(Subscriptions.create(presentedDialog::dismiss));
                } else {
                    // When the activity is finishing, the stream completes empty instead of
                    // showing anything.
                    subscriber.onCompleted();
                }
            } catch (Exception e) {
                subscriber.onError(e);
            }
        });
    }

    public enum DialogButton {
        NEGATIVE {
            @Override
            public void handle(AlertDialog.Builder builder, Subscriber<? super DialogButton> o) {
                builder.setNegativeButton(R.string.no, (dialog, which) -> {
                    o.onNext(NEGATIVE);
                    o.onCompleted();
                });
            }
        },
        NEUTRAL {
            @Override
            public void handle(AlertDialog.Builder builder, Subscriber<? super DialogButton> o) {
                builder.setNeutralButton(R.string.ok, (dialog, which) -> {
                    o.onNext(NEUTRAL);
                    o.onCompleted();
                });
            }
        },
        POSITIVE {
            @Override
            public void handle(AlertDialog.Builder builder, Subscriber<? super DialogButton> o) {
                builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                    o.onNext(POSITIVE);
                    o.onCompleted();
                });
            }
        };

        /**
         * Adds this button with its fixed label to the builder. Its click emits the constant to o
         * and then completes.
         */
        public abstract void handle(AlertDialog.Builder builder, Subscriber<? super DialogButton> o);
    }

}
