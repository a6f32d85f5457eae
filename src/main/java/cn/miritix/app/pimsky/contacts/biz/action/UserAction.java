/*
 * Forms the static account layer over UserService. It covers status checks, login and logout,
 * registration, password change and reset, security questions, profile update, deletion of user
 * data, and upload, download and upload-info calls for contacts, Mms, call logs, categories,
 * master and app config data. Nearly every method forwards its arguments unchanged and returns the
 * service result as is. Three add logic: alertPwd turns the service's string reply into an int,
 * while the four-argument register and updateUserInfo first derive a string array from user.bt
 * through Tools.saveFile and ClientCommonUtils.readFileForBuffers and pass its first element on.
 * No state is held here.
 */
package cn.miritix.app.pimsky.contacts.biz.action;

import android.os.Message;

import cn.miritix.app.pimsky.contacts.biz.bo.User;
import cn.miritix.app.pimsky.contacts.biz.service.UserService;
import cn.miritix.utility.ClientCommonUtils;
import cn.miritix.utility.Tools;

public class UserAction {
    public static int getUserStatus(String phoneNum) {
        return UserService.getUserStatus(phoneNum);
    }

    public static String login(User user, String type) {
        return UserService.login(user, type);
    }

    public static String getAuditCode(String phoneNum) {
        return UserService.getAuditCode(phoneNum);
    }

    /**
     * There are two overloads named register. This two-argument one returns the service's String,
     * and the four-argument one below returns an android.os.Message or null.
     */
    public static String register(User user, String auditCode) {
        return UserService.register(user, auditCode);
    }

    /**
     * The upload and download methods for each data kind share one signature and forward all nine,
     * or three, arguments in the same order. None of them checks sizes or nulls.
     */
    public static int uploadContactsData(String encodeKey, User user, int totalSize, long readSize, String buffer, int buffersize, String result,
            String currentUploadId, String lastFileSign) {
        return UserService.uploadContactsData(encodeKey, user, totalSize, readSize, buffer, buffersize, result, currentUploadId, lastFileSign);
    }

    public static int uploadMmsData(String encodeKey, User user, int totalSize, long readSize, String buffer, int buffersize, String result,
            String currentUploadId, String lastFileSign) {
        return UserService.uploadMmsData(encodeKey, user, totalSize, readSize, buffer, buffersize, result, currentUploadId, lastFileSign);
    }

    public static int uploadCallLogsData(String encodeKey, User user, int totalSize, long readSize, String buffer, int buffersize, String result,
            String currentUploadId, String lastFileSign) {
        return UserService.uploadCallLogsData(encodeKey, user, totalSize, readSize, buffer, buffersize, result, currentUploadId, lastFileSign);
    }

    public static int uploadCategoryData(String encodeKey, User user, int totalSize, long readSize, String buffer, int buffersize, String result,
            String currentUploadId, String lastFileSign) {
        return UserService.uploadCategoryData(encodeKey, user, totalSize, readSize, buffer, buffersize, result, currentUploadId, lastFileSign);
    }

    public static int uploadMasterData(String encodeKey, User user, int totalSize, long readSize, String buffer, int buffersize, String result,
            String currentUploadId, String lastFileSign) {
        return UserService.uploadMasterData(encodeKey, user, totalSize, readSize, buffer, buffersize, result, currentUploadId, lastFileSign);
    }

    public static int uploadAppConfigData(String encodeKey, User user, int totalSize, long readSize, String buffer, int buffersize, String result,
            String currentUploadId, String lastFileSign) {
        return UserService.uploadAppConfigData(encodeKey, user, totalSize, readSize, buffer, buffersize, result, currentUploadId, lastFileSign);
    }

    public static String downContactsData(User user, String encodeKey, int buffersize) {
        return UserService.downContactsData(user, encodeKey, buffersize);
    }

    public static String downCategoryData(User user, String encodeKey, int buffersize) {
        return UserService.downCategoryData(user, encodeKey, buffersize);
    }

    public static String downMmsData(User user, String encodeKey, int buffersize) {
        return UserService.downMmsData(user, encodeKey, buffersize);
    }

    public static String downCallLogsData(User user, String encodeKey, int buffersize) {
        return UserService.downCallLogsData(user, encodeKey, buffersize);
    }

    public static String downMasterData(User user, String encodeKey, int buffersize) {
        return UserService.downMasterData(user, encodeKey, buffersize);
    }

    public static String downAppConfigData(User user, String encodeKey, int buffersize) {
        return UserService.downAppConfigData(user, encodeKey, buffersize);
    }

    /**
     * The service replies with a string, and Integer.valueOf parses it as a decimal int, so a
     * reply of "0" gives 0. A null or non-numeric reply throws NumberFormatException to the
     * caller, since nothing here catches it.
     */
    public static int alertPwd(User user, String opwd) {
        String value = UserService.alertPwd(user, opwd);
        return Integer.valueOf(value);
    }

    public static int logout(User user) {
        return UserService.logout(user);
    }

    public static String getUploadContactsInfo(User user) {
        return UserService.getUploadContactsInfo(user);
    }

    public static String getUploadMmsInfo(User user) {
        return UserService.getUploadMmsInfo(user);
    }

    public static String getUploadCalllogsInfo(User user) {
        return UserService.getUploadCalllogsInfo(user);
    }

    public static String getUploadCategoryInfo(User user) {
        return UserService.getUploadCategoryInfo(user);
    }

    public static String getUploadMasterInfo(User user) {
        return UserService.getUploadMasterInfo(user);
    }

    public static String getUploadAppConfigInfo(User user) {
        return UserService.getUploadAppConfigInfo(user);
    }

    public static int deleteUserData(User user, int flag) {
        return UserService.deleteUserData(user, flag);
    }

    /**
     * Returns null in two cases: reading the user.bt data throws, which is only printed, or the
     * read yields null. Otherwise the service builds the Message from the first element of the
     * read array.
     */
    public static Message register(User user, String id, String id_no, String authCode) {
        Message msg = null;
        String[] strs = null;
        try {
            strs = ClientCommonUtils.readFileForBuffers(Tools.saveFile(user.bt), 128, ",");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The service call sits outside the try, so exceptions from it reach the caller.
        if (strs != null) {
            msg = UserService.register(user, id, id_no, strs[0], authCode);
        }
        return msg;
    }

    public static String applySecurityProblem(String phoneNumber, String question, String answer) {
        String str = UserService.applySecurityProblem(phoneNumber, question, answer);
        return str;
    }

    public static String updateUserInfo(User user) {
        // This is the fallback reply. Any exception while reading the user.bt data or calling the
        // service is printed and leaves this value, including a null or empty read result. Callers
        // therefore get "-10" instead of an exception.
        String result = "-10";
        try {
            String[] strs = ClientCommonUtils.readFileForBuffers(Tools.saveFile(user.bt), 128, ",");
            result = UserService.updateUserInfo(user, strs[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getUserProblem(String phoneNum) {
        return UserService.getUserProblem(phoneNum);
    }

    public static String checkUserProblemAnswer(String phoneNum, String problemAndAnswer) {
        return UserService.checkUserProblemAnswer(phoneNum, problemAndAnswer);
    }

    public static String resetUserPwd(String phoneNum, String newPwd) {
        return UserService.resetUserPwd(phoneNum, newPwd);
    }

    public static int checkPhoneNumber(String phonenum) {
        return UserService.checkPhoneNumber(phonenum);
    }
}
