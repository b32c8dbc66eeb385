package plugin.feedback;

/**
 * The same logger as FeedbackLog, under the name the chat screen uses.
 */
public class LogUtil extends FeedbackLog {
}
