/*
 * Wraps the account web services for login, logout, status, registration, password and
 * security-question handling, plus the block-wise upload and download of backup data. Uploads all
 * go through UserWebService.uploadInfo4String and downloads through downloadInfo4String. They
 * differ only in a type-code string and a few constant flags, and always send the user's name and
 * token. Methods that parse a reply into an int fall back to a fixed sentinel (-100 or -10) when
 * the reply is null or unparsable. The Message-returning register overload packs its outcome into
 * an android.os.Message instead.
 */
package cn.miritix.app.pimsky.contacts.biz.service;

import android.os.Message;
import android.util.Log;

import cn.miritix.app.pimsky.contacts.biz.bo.User;
import cn.miritix.app.pimsky.contacts.pi.sao.CalRegistWebService;
import cn.miritix.app.pimsky.contacts.pi.sao.CallWebServiceLoginIn;
import cn.miritix.app.pimsky.contacts.pi.sao.CallWebServiceLoginOut;
import cn.miritix.app.pimsky.contacts.pi.sao.CallWebServicegetAuditCode;
import cn.miritix.app.pimsky.contacts.pi.sao.UserWebService;

public class UserService {

    /**
     * The reply is split on ';' and field 1 is parsed as the status, so "abc;2" gives 2. A null
     * reply, fewer than two fields or a non-numeric field all leave -100, because every exception
     * is caught and printed.
     */
    public static int getUserStatus(String UserName) {

        int d = -100;

        try {
            String result = CallWebServiceLoginIn.getUserStatus(UserName);
            if (result != null) {
                String[] temp = result.split(";");
                d = Integer.valueOf(temp[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return d;

    }

    /**
     * Returns the raw reply text unparsed. aError is sent along with the user's name and password
     * and two constant "1" arguments.
     */
    public static String login(User user, String aError) {
        String logResult = CallWebServiceLoginIn.logon(user.name, user.pwd,
                aError, "1", "1");
        return logResult;
    }

    public static String getAuditCode(String phoneNum) {
        return CallWebServicegetAuditCode.GetAuditCode(phoneNum);
    }

    /**
     * Starts at "-3", so an exception from the web call returns the same code that the
     * Message-returning register overload maps to its registration-failed text. Otherwise the
     * service reply is returned unparsed.
     */
    public static String register(User user, String auditCode) {
        String reValue = "-3";

        try {
            reValue = CalRegistWebService.ResponseGetRegist(user.name,
                    user.pwd, user.phone, auditCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return reValue;

    }

    public static int uploadContactsData(String destData, User user,
                                         int tblType, long recordCount, String fileStamp,
                                         int currBlockPos, String createNewFile, String cleanAll,
                                         String updateFlag) {
        // Type code "1" selects this data set, and the record count is sent as a decimal string.
        // The eighth argument is "0" here and in uploadCategoryData, but "1" in the other upload
        // methods. Block position, file flags and update flag pass through unchanged.
        return UserWebService.uploadInfo4String(destData, user.name, user.token, "1", tblType,
                fileStamp, String.valueOf(recordCount), "0", currBlockPos,
                createNewFile, cleanAll, updateFlag);
    }

    /**
     * 上传彩信文件
     *
     * @param destData
     * @param user
     * @param tblType
     * @param recordCount
     * @param fileStamp
     * @param currBlockPos
     * @param createNewFile
     * @param cleanAll
     * @param updateFlag
     * @return
     */
    public static int uploadMmsData(String destData, User user, int tblType,
                                    long recordCount, String fileStamp, int currBlockPos,
                                    String createNewFile, String cleanAll, String updateFlag) {
        // Same call as uploadContactsData, except for type code "2" and "1" as the eighth
        // argument.
        return UserWebService.uploadInfo4String(destData, user.name, user.token, "2", tblType,
                fileStamp, String.valueOf(recordCount), "1", currBlockPos,
                createNewFile, cleanAll, updateFlag);
    }

    public static int uploadCallLogsData(String destData, User user,
                                         int tblType, long recordCount, String fileStamp,
                                         int currBlockPos, String createNewFile, String cleanAll,
                                         String updateFlag) {
        // Type code "3" with "1" as the eighth argument; otherwise identical to the other uploads.
        return UserWebService.uploadInfo4String(destData, user.name, user.token, "3", tblType,
                fileStamp, String.valueOf(recordCount), "1", currBlockPos,
                createNewFile, cleanAll, updateFlag);
    }

    /**
     * 上传联系人类别文件
     *
     * @param destData
     * @param user
     * @param tblType
     * @param recordCount
     * @param fileStamp
     * @param currBlockPos
     * @param createNewFile
     * @param cleanAll
     * @param updateFlag
     * @return
     */
    public static int uploadCategoryData(String destData, User user,
                                         int tblType, long recordCount, String fileStamp,
                                         int currBlockPos, String createNewFile, String cleanAll,
                                         String updateFlag) {
        // Type code "7". Like uploadContactsData, it passes "0" as the eighth argument.
        return UserWebService.uploadInfo4String(destData, user.name, user.token, "7", tblType,
                fileStamp, String.valueOf(recordCount), "0", currBlockPos,
                createNewFile, cleanAll, updateFlag);
    }

    /**
     * 上传主账号数据
     *
     * @param destData
     * @param user
     * @param tblType
     * @param recordCount
     * @param fileStamp
     * @param currBlockPos
     * @param createNewFile
     * @param cleanAll
     * @param updateFlag
     * @return
     */
    public static int uploadMasterData(String destData, User user, int tblType,
                                       long recordCount, String fileStamp, int currBlockPos,
                                       String createNewFile, String cleanAll, String updateFlag) {
        // Type code "5" with "1" as the eighth argument.
        return UserWebService.uploadInfo4String(destData, user.name, user.token, "5", tblType,
                fileStamp, String.valueOf(recordCount), "1", currBlockPos,
                createNewFile, cleanAll, updateFlag);
    }

    /**
     * 上传AppConfig数据
     *
     * @param destData
     * @param user
     * @param tblType
     * @param recordCount
     * @param fileStamp
     * @param currBlockPos
     * @param createNewFile
     * @param cleanAll
     * @param updateFlag
     * @return
     */
    public static int uploadAppConfigData(String destData, User user,
                                          int tblType, long recordCount, String fileStamp,
                                          int currBlockPos, String createNewFile, String cleanAll,
                                          String updateFlag) {
        // Type code "6" with "1" as the eighth argument.
        return UserWebService.uploadInfo4String(destData, user.name, user.token, "6", tblType,
                fileStamp, String.valueOf(recordCount), "1", currBlockPos,
                createNewFile, cleanAll, updateFlag);
    }

    public static String downContactsData(User user, String fileStamp,
                                          int nextBlockPos) {
        // Downloads use the same type code as the matching upload ("1" here) and four constant "0"
        // arguments. The caller's fileStamp and nextBlockPos pick the block, and the reply comes
        // back as raw text.
        return UserWebService.downloadInfo4String(user.name, user.token, "1",
                "0", "0", "0", "0", fileStamp, nextBlockPos);
    }

    /**
     * 下载联系人类别文件
     *
     * @param user
     * @param fileStamp
     * @param nextBlockPos
     * @return
     */
    public static String downCategoryData(User user, String fileStamp,
                                          int nextBlockPos) {
        return UserWebService.downloadInfo4String(user.name, user.token, "7",
                "0", "0", "0", "0", fileStamp, nextBlockPos);
    }

    /**
     * 下载彩信数据
     *
     * @param user
     * @param fileStamp
     * @param nextBlockPos
     * @return
     */
    public static String downMmsData(User user, String fileStamp,
                                     int nextBlockPos) {
        return UserWebService.downloadInfo4String(user.name, user.token, "2",
                "0", "0", "0", "0", fileStamp, nextBlockPos);
    }

    public static String downCallLogsData(User user, String fileStamp,
                                          int nextBlockPos) {
        return UserWebService.downloadInfo4String(user.name, user.token, "3",
                "0", "0", "0", "0", fileStamp, nextBlockPos);
    }

    /**
     * 提供下载数据MasterData功能
     *
     * @param user
     * @param fileStamp
     * @param nextBlockPos
     * @return
     */
    public static String downMasterData(User user, String fileStamp,
                                        int nextBlockPos) {
        return UserWebService.downloadInfo4String(user.name, user.token, "5",
                "0", "0", "0", "0", fileStamp, nextBlockPos);
    }

    /**
     * 提供下载数据AppConfig功能
     *
     * @param user
     * @param fileStamp
     * @param nextBlockPos
     * @return
     */
    public static String downAppConfigData(User user, String fileStamp,
                                           int nextBlockPos) {
        return UserWebService.downloadInfo4String(user.name, user.token, "6",
                "0", "0", "0", "0", fileStamp, nextBlockPos);
    }

    public static int logout(User user) {
        // Starts at -10 and keeps it when the reply is null, is non-numeric or the call throws.
        // Otherwise the whole reply is parsed as the result code, so "0" gives 0.
        int logoutResult = -10;
        try {
            String result = CallWebServiceLoginOut.ResponseOutLogin(user.name,
                    user.token);
            if (result != null) {
                logoutResult = Integer.valueOf(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return logoutResult;

    }

    /**
     * 获取上传联系人的副本文件信息
     *
     * @param user
     * @return
     */
    public static String getUploadContactsInfo(User user) {
        // The six getUpload...Info methods share this argument pattern: flags "1", "0", "1", two
        // empty strings and 64. They differ only in type code and return the raw reply text.
        return UserWebService.downloadInfo4String(user.name, user.token, "1",
                "1", "0", "1", "", "", 64);
    }

    /**
     * 提供获取彩信副本文件信息的功能
     *
     * @param user
     * @return
     */
    public static String getUploadMmsInfo(User user) {
        return UserWebService.downloadInfo4String(user.name, user.token, "2",
                "1", "0", "1", "", "", 64);
    }

    /**
     * Type code "3", matching uploadCallLogsData and downCallLogsData.
     */
    public static String getUploadCalllogsInfo(User user) {
        return UserWebService.downloadInfo4String(user.name, user.token, "3",
                "1", "0", "1", "", "", 64);
    }

    /**
     * 获取上传联系人类别的副本文件信息
     *
     * @param user
     * @return
     */
    public static String getUploadCategoryInfo(User user) {
        return UserWebService.downloadInfo4String(user.name, user.token, "7",
                "1", "0", "1", "", "", 64);
    }

    /**
     * 提供获取主账号数据副本文件信息的功能
     *
     * @param user
     * @return
     */
    public static String getUploadMasterInfo(User user) {
        return UserWebService.downloadInfo4String(user.name, user.token, "5",
                "1", "0", "1", "", "", 64);
    }

    /**
     * 提供获取AppCOnfig副本文件信息的功能
     *
     * @param user
     * @return
     */
    public static String getUploadAppConfigInfo(User user) {
        return UserWebService.downloadInfo4String(user.name, user.token, "6",
                "1", "0", "1", "", "", 64);
    }

    /**
     * 删除文件
     *
     * @param user
     * @return
     */
    public static int deleteUserData(User user, int flag) {

        // The int flag is sent as its decimal string, and the service's int result is returned
        // unchanged.
        return UserWebService.deleteContactInfo(user.name, user.token,
                String.valueOf(flag));
    }

    /**
     * 注册
     *
     * @param user
     * @param questionContent
     * @param answerContent
     * @param auditCode
     * @param authCode
     * @return
     */
    public static Message register(User user, String questionContent,
                                   String answerContent, String auditCode, String authCode) {

        // resultCode is expected as "<number>;<code>". The exact reply "-100" leaves arg1 and arg2
        // at -100 and obj null, and so does a reply that does not split into exactly two fields.
        String resultCode = UserWebService.register(user, auditCode, authCode);

        // Both args start at -100, so the caller can tell that no registration code was parsed or
        // that the security question was not applied.
        Message msg = new Message();
        msg.arg1 = -100;
        msg.arg2 = -100;

        Log.i("Test", "register:resultCode : " + resultCode);
        if (!("-100").equals(resultCode)) {
            String[] regValues = resultCode.split(";");
            if (regValues.length == 2) {
                // Field 1 becomes arg1. Only code 0 stores field 0 in user.friendSkyNumber, so the
                // caller's User changes on success. Tracing "12345;0": arg1 is 0, friendSkyNumber
                // is "12345", and obj gets the success text.
                msg.arg1 = Integer.valueOf(regValues[1]);
                if (msg.arg1 == 0) {
                    user.friendSkyNumber = regValues[0];
                }
                    // Codes 0 through -11 each map to a message text, and any other code leaves
                    // obj null.
                    switch (msg.arg1) {
                        case 0:
                            msg.obj = "注册成功!";
                            break;
                        case -1:
                            msg.obj = "用户已注册!";
                            break;
                        case -2:
                            msg.obj = "密码为空!";
                            break;
                        case -3:
                            msg.obj = "用户注册失败!";
                            break;
                        case -4:
                            msg.obj = "手机号为空!";
                            break;
                        case -5:
                            msg.obj = "手机号码已经注册，不能再注册!";
                            break;
                        case -6:
                            msg.obj = "手机号码不规范!";
                            break;
                        case -7:
                            msg.obj = "没有采用自己的手机号码作为用户名!";
                            break;
                        case -8:
                            msg.obj = "用户名为空!";
                            break;
                        case -9:
                            msg.obj = "验证码校验失败!";
                            break;
                        case -10:
                            msg.obj = "用户含有不合法的字符(\"]\", \";\")!";
                            break;
                        case -11:
                            msg.obj = "头像编码异常!";
                            break;
                    }

                    // The security question is applied only on code 0 and when both question and
                    // answer are non-null. arg2 gets its code, and its text is appended to obj.
                    if (msg.arg1 == 0 && questionContent != null && answerContent != null) {
                        // The reply is parsed as an int into arg2. A code without a case below
                        // appends nothing, so obj keeps only the registration text.
                        msg.arg2 = Integer.valueOf(UserWebService
                                .applySecurityProblem(user.phone,
                                        questionContent, answerContent));
                        String tempStr = msg.obj.toString();
                        switch (msg.arg2) {
                            case 0:
                                tempStr += ",申请密码保护成功!";
                                break;
                            case -1:
                                tempStr += ",申请密码失败,用户名为空!";
                                break;
                            case -2:
                                tempStr += ",申请密码失败,问题为空!";
                                break;
                            case -3:
                                tempStr += ",申请密码失败,答案为空!";
                                break;
                            case -9:
                                tempStr += ",申请密码失败,系统出错!";
                                break;
                        }
                        msg.obj = tempStr;

                    }


            }
        }

        return msg;
    }

    /**
     * 申请安全问题
     *
     * @param phoneNumber
     * @param questionContent
     * @param answerContent
     * @return
     */
    public static String applySecurityProblem(String phoneNumber,
                                              String questionContent, String answerContent) {
        // Returns the raw reply unparsed, unlike the register overload, which converts the same
        // call's reply into a number.
        String resultStr = UserWebService.applySecurityProblem(phoneNumber,
                questionContent, answerContent);
        return resultStr;
    }

    /**
     * 更新用户基本信息
     *
     * @param user
     * @param photoStr
     * @return
     */
    public static String updateUserInfo(User user, String photoStr) {

        // Sends the User together with photoStr and returns the service's result text as is,
        // without parsing.
        String resultCode = UserWebService.updateUserInfo(user, photoStr);

        return resultCode;

    }

    /**
     * 获取用户问题
     *
     * @param phoneNumber
     * @return
     */
    public static String getUserProblem(String phoneNumber) {

        String resultCode = UserWebService.getUserProblem(phoneNumber);

        return resultCode;

    }

    public static String checkUserProblemAnswer(String phoneNumber,
                                                String answer) {
        // Returns the raw reply of the answer check. Unlike checkPhoneNumber, no parsing or
        // fallback value is applied here.
        String resultCode = UserWebService.checkUserProblemAnswer(phoneNumber,
                answer);

        return resultCode;

    }

    public static String alertPwd(User user, String newPwd) {
        // Sends the user's name, current password, new password and token with "0" as the last
        // argument. resetUserPwd makes the same call with "1", a phone number in place of the
        // name, and nulls for the current password and token.
        String result = UserWebService.modifyPassword(user.name, user.pwd,
                newPwd, user.token, "0");
        return result;
    }

    public static String resetUserPwd(String phoneNum, String newPwd) {
        String result = UserWebService.modifyPassword(phoneNum, null, newPwd,
                null, "1");
        return result;
    }

    /**
     * 查询手机号是否是注册用户
     *
     * @param mobile
     * @return
     */
    public static int checkPhoneNumber(String mobile) {
        String str = null;
        // -10 stays when the reply is null or not a number. Otherwise the parsed reply is
        // returned, so "1" gives 1.
        int result = -10;
        str = UserWebService.checkPhoneNumber(mobile);
        if (str != null) {
            try {
                result = Integer.valueOf(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
