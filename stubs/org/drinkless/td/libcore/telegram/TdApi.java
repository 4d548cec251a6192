// Stand-in for org.drinkless.td.libcore.telegram.TdApi (TDLib, not on Maven Central): the request objects the sign-in screens and the push-token registration build and the error a request is answered with.
package org.drinkless.td.libcore.telegram;

public class TdApi {

    /**
     * Lacks the getConstructor method that TDLib's objects declare, so code switching on
     * constructor ids cannot compile against it.
     */
    public abstract static class Object {
    }

    public abstract static class Function extends Object {
    }

    public static class Error extends Object {
        public int code;
        public String message;

        public Error(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    public static class RegisterUser extends Function {
        public String firstName;
        public String lastName;

        public RegisterUser(String firstName, String lastName) {
            this.firstName = firstName;
            this.lastName = lastName;
        }
    }

    public static class CheckAuthenticationCode extends Function {
        public String code;

        public CheckAuthenticationCode(String code) {
            this.code = code;
        }
    }

    public static class SetAuthenticationPhoneNumber extends Function {
        public String phoneNumber;
        /**
         * Takes any object, where TDLib expects PhoneNumberAuthenticationSettings.
         */
        public java.lang.Object settings;

        public SetAuthenticationPhoneNumber(String phoneNumber, java.lang.Object settings) {
            this.phoneNumber = phoneNumber;
            this.settings = settings;
        }
    }

    public abstract static class DeviceToken extends Object {
    }

    public static class DeviceTokenFirebaseCloudMessaging extends DeviceToken {
        public String token;
        public boolean encrypt;

        public DeviceTokenFirebaseCloudMessaging(String token, boolean encrypt) {
            this.token = token;
            this.encrypt = encrypt;
        }
    }

    public static class RegisterDevice extends Function {
        public DeviceToken deviceToken;
        public long[] otherUserIds;

        public RegisterDevice(DeviceToken deviceToken, long[] otherUserIds) {
            this.deviceToken = deviceToken;
            this.otherUserIds = otherUserIds;
        }
    }
}
