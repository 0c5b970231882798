/*
 * Wrapper whose data field holds the UserModel of a response.
 */
package it.dallania.seta.model;

public class UserResponseModel {

    UserModel data;

    public UserModel getData() {
        return data;
    }

    public void setData(UserModel data) {
        this.data = data;
    }
}
