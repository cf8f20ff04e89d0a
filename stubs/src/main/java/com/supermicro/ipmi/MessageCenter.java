// Replacement for com.supermicro.ipmi (stubs/, not the original library): the one place where
// commands post their progress texts.
package com.supermicro.ipmi;

import java.util.Observable;

@SuppressWarnings("deprecation")
public class MessageCenter extends Observable {
    private static final MessageCenter INSTANCE = new MessageCenter();

    public static MessageCenter getInstance() {
        return INSTANCE;
    }

    public synchronized void notifyMessage(String from, String content) {
        setChanged();
        notifyObservers(new ClassMessage(from, content));
    }

    public static class ClassMessage {
        /** Class name of the command that posted it. */
        public final String from;
        public final String content;

        public ClassMessage(String from, String content) {
            this.from = from;
            this.content = content;
        }
    }
}
