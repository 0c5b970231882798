package it.dallania.seta.model;

/**
 * The user under the "data" key of UserResponseModel. carrello is the number of items in the cart.
 */
public class UserModel {

    int id;
    String email;
    String nome;
    String cognome;
    int carrello;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCognome() {
        return cognome;
    }

    public void setCognome(String cognome) {
        this.cognome = cognome;
    }

    public int getCarrello() {
        return carrello;
    }
}
