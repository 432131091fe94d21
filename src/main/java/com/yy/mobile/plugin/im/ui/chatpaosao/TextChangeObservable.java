/*
 * Turns an EditText's text into an RxJava Observable. Each subscriber gets its own TextWatcher
 * that emits the text on every change, and the watcher is removed when that subscription is
 * disposed.
 */
package com.yy.mobile.plugin.im.ui.chatpaosao;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

/**
 * 输入框文字变化流：订阅时先发当前文字，之后每次变化发一次
 */
public class TextChangeObservable {

    public static Observable<CharSequence> textChanges(final EditText editText) {
        return Observable.create(new ObservableOnSubscribe<CharSequence>() {
            @Override
            public void subscribe(final ObservableEmitter<CharSequence> emitter) {
                final TextWatcher watcher = new TextChangeListener() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Emits on whatever thread changes the text, with s being the field's
                        // current text.
                        emitter.onNext(s);
                    }
                };
                editText.addTextChangedListener(watcher);
                // Disposing the subscription runs this cancellable, which detaches exactly this
                // subscriber's watcher and leaves any others in place.
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        editText.removeTextChangedListener(watcher);
                    }
                });
                // The current text is emitted right after subscribing, so the first item is the
                // starting value even if the user never types.
                emitter.onNext(editText.getText());
            }
        });
    }

    /**
     * 只关心 onTextChanged 的 TextWatcher
     */
    public abstract static class TextChangeListener implements TextWatcher {
        /**
         * Empty bodies let a subclass implement only onTextChanged.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
