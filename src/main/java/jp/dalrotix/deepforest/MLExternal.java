package jp.dalrotix.deepforest;

public class MLExternal {
    /** set when the event notification (tag 1) has been posted */
    public static boolean IsEventAvailabe = false;
}
