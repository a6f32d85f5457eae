/*
 * Shows a dialog where the current user sets or changes a security question and its answer. The
 * constructor builds the view, fills in the user name from AppData, and starts a background fetch
 * of the stored question. Background results come back as Messages to mHandler, which updates the
 * question button or closes the dialog. The question text is kept in btnSecurityProblem, whether
 * it was picked from the list, typed in or fetched, and a save reads it from there. problemID
 * decides whether a save updates an existing question or adds a new one.
 */
package cn.miritix.app.pimsky.contacts.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.User;
import cn.miritix.app.pimsky.contacts.view.controller.UserController;
import cn.miritix.utility.Tools;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

public class ResetSecurityProblemDlg extends Dialog implements android.view.View.OnClickListener
{

    public EditText editUserName;
    public EditText editSecurityAnswer;
    public Button btnSecurityProblem;

    private Context mContext;
    private AlertDialog mSelectProblemDlg;
    private AlertDialog mInputProblemDlg;
    private EditText mInputEdit;
    /**
     * Loaded from R.array.security_question in initAttr. Index 0 is the default button text, and
     * picking index 5 in the list opens free-text input instead.
     */
    private String[] mProblemStrs;
    private ProgressDialog progressDlg;
    /**
     * These are the msg.what codes. The update and add results are handled the same way: the
     * progress dialog and this dialog are both closed.
     */
    private final int ALERT_SECURITYPROBLEM_RESULT = 100;
    private final int GET_SECURITYPROBLEM_RESULT = 101;
    private final int ADD_SECURITYPROBLEM_RESULT = 102;
    /**
     * Copied from the views before the worker thread starts, so the background save reads these
     * fields instead of touching the widgets.
     */
    private String mSaveQuestion;
    private String mSaveAnswer;

    public String problem;
    /**
     * -100 means no stored question has been fetched, so a save adds a question instead of
     * updating one. Otherwise it holds the first part of the fetched reply.
     */
    public int problemID = -100;

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the dialog. Work on the thread pool reports here, which keeps view changes on
     * that thread.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case ALERT_SECURITYPROBLEM_RESULT:
                {
                    cancelProgressDlg();
                    if (msg.obj != null)
                        Tools.showToastMsg(mContext, msg.obj.toString());

                    ResetSecurityProblemDlg.this.cancel();

                    break;
                }
                case GET_SECURITYPROBLEM_RESULT:
                {
                    // A reply such as "3;Pet name" gives problemID 3 and the button text "Pet
                    // name". A non-zero arg1, a null obj, or a reply that does not split into
                    // exactly two parts leaves the default question shown.
                    if (msg.arg1 == 0 && msg.obj != null)
                    {
                        String[] problemItems = msg.obj.toString().split(";");

                        if (problemItems.length == 2)
                        {
                            problemID = Integer.valueOf(problemItems[0]);
                            problem = problemItems[1];
                            btnSecurityProblem.setText(problem);
                        }
                    }
                    else
                    {
                        int result = msg.arg1;
                    }
                    break;
                }
                case ADD_SECURITYPROBLEM_RESULT:
                {
                    cancelProgressDlg();
                    if (msg.obj != null)
                        Tools.showToastMsg(mContext, msg.obj.toString());

                    ResetSecurityProblemDlg.this.cancel();

                    break;
                }
            }
        }
    };

    /**
     * The order matters. initAttr creates the views and loads mProblemStrs, which setDefaultValue
     * uses. The fetch starts last, so its result replaces the default text.
     */
    public ResetSecurityProblemDlg(Context context)
    {
        super(context);

        mContext = context;

        initAttr();
        setDefaultValue(AppData.getInstance().user);
        getUserProblem();
    }

    /**
     * Needs initAttr to have run first, and user must be non-null. The first preset question is
     * shown until a stored one arrives.
     */
    public void setDefaultValue(User user)
    {
        editUserName.setText(user.name);
        editSecurityAnswer.setText("");
        btnSecurityProblem.setText(mProblemStrs[0]);
    }

    /**
     * Runs on the shared thread pool and is keyed on the current user's phone number. The Message
     * from UserController is relabelled with GET_SECURITYPROBLEM_RESULT before it is handed to
     * mHandler.
     */
    private void getUserProblem()
    {
        ThreadPoolMgr.getInstance().execute(new Runnable()
        {
            public void run()
            {
                AppData appData = AppData.getInstance();
                String phoneNumber = appData.user.phone;

                Message msg = UserController.getUserProblem(phoneNumber);
                msg.what = GET_SECURITYPROBLEM_RESULT;
                mHandler.sendMessage(msg);
            }

        });
    }

    private void initAttr()
    {
        mProblemStrs = mContext.getResources().getStringArray(R.array.security_question);

        View root = LayoutInflater.from(mContext).inflate(R.layout.alert_security_problem, null);

        editUserName = (EditText) root.findViewById(R.id.user_name);
        editSecurityAnswer = (EditText) root.findViewById(R.id.user_answer);
        btnSecurityProblem = (Button) root.findViewById(R.id.user_problem);
        btnSecurityProblem.setOnClickListener(this);

        root.findViewById(R.id.btn_save).setOnClickListener(this);
        root.findViewById(R.id.btn_cancel).setOnClickListener(this);

        // Window features must be requested before content is set, so this call has to come before
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawableResource(R.drawable.dialog_box);

        setContentView(root);
    }

    /**
     * The dialog and its EditText are built once and reused, and the text is cleared on each show.
     * Accepted text only replaces the button label; nothing is sent until the save button is
     * pressed.
     */
    private void showInputProblem()
    {
        if (mInputProblemDlg == null)
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            mInputEdit = new EditText(mContext);
            mInputEdit.setHint("输入密保问题");

            builder.setTitle("自定义问题");
            builder.setView(mInputEdit);
            builder.setPositiveButton(mContext.getString(R.string.app_sure), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    String value = mInputEdit.getText().toString();

                    if (!Tools.strIsEmpty(value))
                    {
                        // Only text longer than five characters passes: five characters are
                        // rejected and six are accepted.
                        if (value.length() <= 5)
                            Tools.showToastMsg(mContext, "输入的内容长度必须大于5");
                        else
                            // 保存问题
                            btnSecurityProblem.setText(value);
                    }
                    else
                        Tools.showToastMsg(mContext, "输入问题不能为空");
                }
            });
            builder.setNeutralButton(mContext.getString(R.string.app_cancel), null);

            mInputProblemDlg = builder.create();
        }
        mInputEdit.setText("");
        mInputProblemDlg.show();
    }

    private void showSelectProblem()
    {
        if (mSelectProblemDlg == null)
        {
            // Built once with the preset list and reused afterwards. Choosing index 5 opens the
            // free-text dialog instead of setting the label.
            mSelectProblemDlg = Tools.createDialogSelecter(mContext, mContext.getString(R.string.security_prompt), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    String value = mProblemStrs[which];
                    if (which != 5)
                        btnSecurityProblem.setText(value);
                    else
                        showInputProblem();
                }
            }, mProblemStrs);
        }
        mSelectProblemDlg.show();
    }

    private void showProgressDlg(String title, String msg)
    {
        // Created lazily and reused, and it can be cancelled by the user. Its title and message
        // change only when it is not already on screen.
        if (progressDlg == null)
        {
            progressDlg = new ProgressDialog(mContext);
            progressDlg.setCancelable(true);
            progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        if (!progressDlg.isShowing())
        {
            progressDlg.setTitle(title);
            progressDlg.setMessage(msg);
            progressDlg.show();
        }
    }

    private void cancelProgressDlg()
    {
        if (progressDlg != null)
        {
            if (progressDlg.isShowing())
                progressDlg.cancel();
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.user_problem:
            {
                showSelectProblem();
                break;
            }
            case R.id.btn_save:
            {
                saveSecurityProblem();
                break;
            }
            case R.id.btn_cancel:
            {
                cancel();
                break;
            }
        }
    }

    // 保存密保问题
    private void saveSecurityProblem()
    {
        // The question comes from the button label. An untouched dialog therefore saves the
        // fetched question, or the first preset if none was fetched.
        String problem = btnSecurityProblem.getText().toString();
        String answer = editSecurityAnswer.getText().toString();

        if (Tools.strIsEmpty(problem))
        {
            Tools.showToastMsg(mContext, "密保问题不能为空！");
        }
        else if (Tools.strIsEmpty(answer))
        {
            Tools.showToastMsg(mContext, "密保答案不能为空！");
        }
        else if (answer.length() < 5)
        {
            Tools.showToastMsg(mContext, "密保答案长度必须大于5！");
        }
        else
        {
            showProgressDlg(mContext.getString(R.string.app_prompt), "正在修改密保信息,请稍候...");
            mSaveQuestion = problem;
            mSaveAnswer = answer;
            ThreadPoolMgr.getInstance().execute(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        // With a fetched id the existing question is updated; otherwise a new one
                        // is added. Any exception is reported with the add code, which still
                        // closes the dialog.
                        if (problemID != -100)
                            alertSecurityProblem();
                        else
                            addSecurityProblem();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        mHandler.sendMessage(mHandler.obtainMessage(ADD_SECURITYPROBLEM_RESULT, "修改密保信息失败,请稍后重试"));
                    }
                }
            });
        }
    }

    // 增加用户密保问题
    private void addSecurityProblem()
    {
        String question = mSaveQuestion;
        String answer = mSaveAnswer;

        AppData appData = AppData.getInstance();

        // A closing ']' is appended to both the question and the answer before they are sent.
        Message msg = UserController.applySecurityProblem(appData.user.phone, question + "]", answer + "]");
        msg.what = ADD_SECURITYPROBLEM_RESULT;
        mHandler.sendMessage(msg);
    }

    // 更改用户密保问题
    private void alertSecurityProblem()
    {
        String question = mSaveQuestion;
        String answer = mSaveAnswer;

        // The update request puts the id before the text, so id 3 and "Pet name" are sent as
        // "3;Pet name]". Apart from this prefix and the reply code, it is the same call as the add
        // path.
        question = problemID + ";" + question;

        AppData appData = AppData.getInstance();
        Message msg = UserController.applySecurityProblem(appData.user.phone, question + "]", answer + "]");
        msg.what = ALERT_SECURITYPROBLEM_RESULT;
        mHandler.sendMessage(msg);
    }
}
