package cyrato.model;

/**
 * Either one admin message or the response wrapper around them. data and messages carry nested
 * Message objects.
 */
public class Message {
    private String message_title;
    private String message_body;
    /**
     * May be null, for example in the local welcome entry.
     */
    private String message_date;
    /**
     * 1 means read. Any other value, including the unset 0, counts as unread.
     */
    private int is_read;
    private Message data;
    private Message[] messages;

    /**
     * The local welcome entry: the given text as body, a fixed title, no date, and marked read.
     */
    public static Message sample(String text) {
        Message message = new Message();
        message.message_title = "خوش آمدید";
        message.message_body = text;
        message.is_read = 1;
        return message;
    }

    public Message getData() {
        return data;
    }

    public Message[] getMessages() {
        return messages;
    }

    public String getMessage_title() {
        return message_title;
    }

    public String getMessage_body() {
        return message_body;
    }

    public String getMessage_date() {
        return message_date;
    }

    public int getIs_read() {
        return is_read;
    }
}
