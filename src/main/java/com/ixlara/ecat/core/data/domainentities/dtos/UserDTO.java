/*
 * Copies a User's fields to and from flat fields in both directions. Either generic fromEntity
 * overload casts its argument to User and forwards it to the typed overload, which first lets the
 * base class copy its part. toEntity gets the entity from the base class and then writes every
 * field back. The status is kept as an int: it is read from the enum's ordinal and turned back
 * through User.UserStatusEnum.fromCode.
 */
package com.ixlara.ecat.core.data.domainentities.dtos;

import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.User;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntity;

/**
 * Data transfer object for {@link User}.
 */
public class UserDTO extends BaseEntityDTO {

    private int id;
    private String username;
    private String password;
    private String secretQuestion;
    private String secretAnswer;
    private String firstNames;
    private String lastNames;
    private String email;
    private String alternateEmail;
    private String countryCode;
    private String country;
    private String address;
    private String phone;
    private int status;
    private String referrer;


    @Override
    public void fromEntity(IEntity entityObj, boolean includeChildren) {
        // The argument's static type is now User, so the typed overload below runs. Any other
        // entity type throws ClassCastException.
        fromEntity((User)entityObj, includeChildren);
    }

    @Override
    public BaseEntity toEntity2() {
        // This override routes back to the typed toEntity, so toEntity itself must call
        // super.toEntity2 and not this one, or the two would recurse forever.
        return toEntity();
    }

    @Override
    public BaseEntity newEntity() {
        return new User();
    }

    @Override
    public void fromEntity(BaseEntity entityObj, boolean includeChildren) {
        fromEntity((User) entityObj, includeChildren);
    }

    @Override
    public User toEntity() {
        // The cast needs the base class to have produced a User instance.
        User user = (User) super.toEntity2();
        user.setId(id);
        user.setUsername(username);
        user.setPassword(password);

        user.setSecretQuestion(secretQuestion);
        user.setSecretAnswer(secretAnswer);
        user.setFirstNames(firstNames);
        user.setLastNames(lastNames);

        user.setEmail(email);
        user.setAlternateEmail(alternateEmail);
        user.setCountryCode(countryCode);
        user.setCountry(country);

        user.setAddress(address);
        user.setPhone(phone);

        // Turns the stored int back into the enum, the reverse of the ordinal read in fromEntity.
        user.setStatus(User.UserStatusEnum.fromCode(status));
        user.setReferrer(referrer);

        return user;
    }

    public void fromEntity(User user, boolean includeChildren) {
        super.fromEntity(user, includeChildren);
        id = user.getId();
        username = user.getUsername();
        password = user.getPassword();

        secretQuestion = user.getSecretQuestion();
        secretAnswer = user.getSecretAnswer();
        firstNames = user.getFirstNames();
        lastNames = user.getLastNames();

        email = user.getEmail();
        alternateEmail = user.getAlternateEmail();
        countryCode = user.getCountryCode();
        country = user.getCountry();

        address = user.getAddress();
        phone = user.getPhone();
        // A user whose status is null makes this throw NullPointerException.
        status = user.getStatus().ordinal();
        referrer = user.getReferrer();
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
