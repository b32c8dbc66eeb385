/*
 * Holds the settings for one feedback submission: subject, content, attachment, contact, log file,
 * and flags for sending the log and running network diagnosis. Most fields are protected and have
 * no setters here, so they are filled by subclasses or other code in this package. sharedName is
 * static, so it is shared by every instance and starts as null.
 */
package plugin.feedback;

import java.io.File;

public class FeedbackParams
{
    public static String sharedName = null;
    protected String subject;
    protected String content;
    protected byte[] attachment;
    private String contact;
    private File logFile; //Log文件
    protected String encoding = "utf-8";
    protected boolean sendLog = true; //是否发送日志
    protected boolean netDiagnoseAllowed = true; // 是否允许网络诊断
    /**
     * Starts false and changes only through setSubmitted.
     */
    private boolean submitted = false; //反馈是否提交
    protected boolean netDiagnose = true; //是否进行网络诊断

    private boolean debugMode = false;

    public File getLogFile()
    {
        return logFile;
    }

    public boolean isSubmitted()
    {
        return submitted;
    }

    public void setSubmitted( boolean submitted )
    {
        this.submitted = submitted;
    }

    public boolean isNetDiagnoseAllowed()
    {
        return netDiagnoseAllowed;
    }

    public void setNetDiagnoseAllowed( boolean netDiagnoseAllowed )
    {
        this.netDiagnoseAllowed = netDiagnoseAllowed;
    }

    public boolean isNetDiagnose()
    {
        return netDiagnose;
    }

    public void setNetDiagnose( boolean netDiagnose )
    {
        this.netDiagnose = netDiagnose;
        // Turning netDiagnose off also clears netDiagnoseAllowed. Turning it on leaves
        // netDiagnoseAllowed unchanged, so re-enabling after a false call also needs
        // setNetDiagnoseAllowed(true).
        if(!netDiagnose)
        {
            netDiagnoseAllowed=false;
        }
    }

    public String getSubject()
    {
        return subject;
    }

    public void setSubject( String subject )
    {
        this.subject = subject;
    }

    public byte[] getAttachment()
    {
        // Returns the array held by this object, so changes the caller makes to its contents show
        // up here.
        return attachment;
    }
    public boolean isSendLog()
    {
        return sendLog;
    }

    public void setSendLog( boolean sendLog )
    {
        this.sendLog = sendLog;
    }

    public void setContact( String contact )
    {
        this.contact = contact;
    }

    public String getContact()
    {
        return contact;
    }
}
