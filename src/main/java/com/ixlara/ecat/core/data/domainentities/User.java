/*
 * Persists a user account as an ORMLite table row and checks it before it is saved or edited. All
 * fields are strings except status, which is kept as an int and converted to UserStatusEnum by
 * getStatus and setStatus. isValid counts the messages that getErrors returns. getErrors reads
 * localized strings through AppContext.context, so that context has to be set before either method
 * runs. Parcelling carries only the id, and the nested Validators class builds a fresh array of
 * field validators on each call.
 */
package com.ixlara.ecat.core.data.domainentities;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ixlara.ecat.core.data.domainentities.dtos.UserDTO;
import com.ixlara.ecat.core.data.domainentities.interfaces.IDto;
import com.ixlara.ecatmanager.R;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.NotEmptyValidator;
import unnamed.RegexValidator;
import unnamed.Validator;

@DatabaseTable
public class User extends SynchronizableEntity {
    private static final long serialVersionUID = 202178572621992092L;

    /**
     * Rebuilds a User through the User(Parcel) constructor, which reads back the single int that
     * writeToParcel wrote; every other field keeps its default of null or 0.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @DatabaseField
    private String username;
    @DatabaseField
    private String password;
    @DatabaseField
    private String email;
    @DatabaseField
    private String alternateEmail;
    /**
     * Holds the ordinal of UserStatusEnum, not its code; a value outside 0 to 4 makes getStatus
     * throw ArrayIndexOutOfBoundsException.
     */
    @DatabaseField
    private int status;
    @DatabaseField
    private String firstNames;
    @DatabaseField
    private String lastNames;
    @DatabaseField
    private String secretQuestion;
    @DatabaseField
    private String secretAnswer;
    @DatabaseField
    private String referrer;
    @DatabaseField
    private String address;
    @DatabaseField
    private String country;
    @DatabaseField
    private String countryCode;
    @DatabaseField
    private String phone;

    public User() {
    }

    @Override
    public Class<? extends IDto<? extends BaseEntity>> getDtoClass() {
        // The raw cast is what lets the class literal satisfy the wildcard return type.
        return (Class) UserDTO.class;
    }

    public String getAddress() {
        return address;
    }

    public String getAlternateEmail() {
        return alternateEmail;
    }

    @Override
    public boolean isValid() {
        // Builds the whole error list only to test whether it is empty, so this method also needs
        // AppContext.context.
        return getErrors().size() == 0;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstNames() {
        return firstNames;
    }

    public String getLastNames() {
        return lastNames;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getSecretAnswer() {
        return secretAnswer;
    }

    public String getSecretQuestion() {
        return secretQuestion;
    }

    public UserStatusEnum getStatus() {
        // Indexes values() by the stored int. For these five constants ordinal and code are equal,
        // so the result matches fromCode: a stored 3 gives CLOSED.
        return UserStatusEnum.values()[status];
    }

    public String getUsername() {
        return username;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAlternateEmail(String alternateEmail) {
        this.alternateEmail = alternateEmail;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstNames(String firstNames) {
        this.firstNames = firstNames;
    }

    public void setLastNames(String lastNames) {
        this.lastNames = lastNames;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    // Only the id is parcelled.
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(getId());
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    /**
     * Checks five required fields in a fixed order and adds one localized message for each that is
     * missing; TextUtils.isEmpty treats null and "" alike. Password, phone, address and the other
     * fields are not checked. Example: a user with only username and email set yields three
     * messages, for first names, last names and country, in that order.
     */
    @Override
    public List<String> getErrors() {
        ArrayList<String> errors = new ArrayList<>();
        Context context = AppContext.context;
        if (TextUtils.isEmpty(username)) {
            errors.add(context.getString(R.string.login_name_is_missing));
        }
        if (TextUtils.isEmpty(email)) {
            errors.add(context.getString(R.string.email_is_missing));
        }
        if (TextUtils.isEmpty(firstNames)) {
            errors.add(context.getString(R.string.first_names_are_missing));
        }
        if (TextUtils.isEmpty(lastNames)) {
            errors.add(context.getString(R.string.last_names_are_missing));
        }
        if (TextUtils.isEmpty(country)) {
            errors.add(context.getString(R.string.country_is_missing));
        }
        return errors;
    }

    public void setSecretAnswer(String secretAnswer) {
        this.secretAnswer = secretAnswer;
    }

    public void setSecretQuestion(String secretQuestion) {
        this.secretQuestion = secretQuestion;
    }

    // The status is stored by ordinal.
    public void setStatus(UserStatusEnum userStatus) {
        // A null argument throws NullPointerException, because ordinal() is called on it.
        this.status = userStatus.ordinal();
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Each method returns a new array whose messages are read from AppContext.context at call
     * time. A length limit appears twice, once in the message through String.format and once in
     * the pattern quantifier, so the two must be changed together.
     */
    public static class Validators {
        private static final String EMAIL_PATTERN =
                "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        /**
         * Unlike the required variants this has no NotEmptyValidator, so an empty value is handled
         * however RegexValidator treats it.
         */
        public static Validator[] getEmailValidators() {
            return new Validator[]{
                    new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "100"), "\\p{Print}{0,100}"),
                    new RegexValidator(AppContext.context.getString(R.string.field_must_be_an_email_address), EMAIL_PATTERN)
            };
        }

        /**
         * Adds a NotEmptyValidator before the printable-characters check and the 100-character
         * check.
         */
        public static Validator[] getRequiredPrintableValidators() {
            return new Validator[]{
                    new NotEmptyValidator(AppContext.context.getString(R.string.empty_field_error_message)),
                    new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "\\p{Print}*"),
                    new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "100"), "\\p{Print}{0,100}")
            };
        }

        /**
         * Up to 100 printable ASCII characters, space included, with no requirement that the value
         * is present.
         */
        public static Validator[] getPrintableValidators() {
            return new Validator[]{
                    new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "\\p{Print}*"),
                    new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "100"), "\\p{Print}{0,100}")
            };
        }

        public static Validator[] getEmailCharsValidators() {
            return new Validator[]{
                    new NotEmptyValidator(AppContext.context.getString(R.string.empty_field_error_message)),
                    new RegexValidator(AppContext.context.getString(R.string.invalid_characters_error_message), "[_A-Za-z0-9-\\+\\.@]*"),
                    new RegexValidator(String.format(AppContext.context.getString(R.string.field_too_long_error_message), "50"), "[_A-Za-z0-9-\\+\\.@]{0,50}")
            };
        }
    }

    public User(Parcel in) {
        // Reads the single int written by writeToParcel; reads must stay in the same order as the
        // writes.
        this.setId(in.readInt());
    }

    public enum UserStatusEnum {
        WAITING_ACTIVATION(0),
        ACTIVE(1),
        INACTIVE(2),
        CLOSED(3),
        DISCONNECTED(4);

        /**
         * Filled by the static block below, which runs after all constants exist. SparseArray.get
         * returns null for a code with no constant, so fromCode(7) gives null.
         */
        private static SparseArray<UserStatusEnum> codeValueMap = new SparseArray<>(UserStatusEnum.values().length);

        static {
            for (UserStatusEnum en : UserStatusEnum.values()) {
                codeValueMap.put(en.mCodeValue, en);
            }
        }

        public static UserStatusEnum fromCode(int code) {
            return codeValueMap.get(code);
        }

        private int mCodeValue;

        UserStatusEnum(int codeValue) {
            mCodeValue = codeValue;
        }
    }
}
