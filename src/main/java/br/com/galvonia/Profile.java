/*
 * Holds a user profile as public fields, with an empty constructor, in the shape Firebase Realtime
 * Database uses to map objects. The two constructors differ only in whether an image URL is set.
 * Both convert the Integer codes for sex, city and state to Long and set timestampCreated to the
 * server timestamp placeholder.
 */
package br.com.galvonia;

import com.google.firebase.database.ServerValue;

import java.util.Map;

public class Profile {

    public String nome;
    public String sobrenome;
    public String status;
    public String imageURL;
    public String email;
    public Long sexo;
    public Long cidade;
    public Long estado;
    public Boolean isVip;

    /**
     * ServerValue.TIMESTAMP is a placeholder map that the database replaces with its own time in
     * milliseconds when the object is written.
     */
    public Map<String, String> timestampCreated;
    public Long timestampCreatedLong;


    public Profile(){

    }

    public Profile(String nome, String sobrenome, String status,String imageURL, String email, Integer sexo, Integer cidade, Integer estado) {
        this.nome = nome;
        this.sobrenome = sobrenome;
        this.status = status;
        this.imageURL = imageURL;
        this.email = email;
        // Each code is converted through its string form, for example 3 becomes 3L. A null sex,
        // city or state argument throws a NullPointerException here.
        this.sexo = Long.valueOf(sexo.toString());
        this.cidade = Long.valueOf(cidade.toString());
        this.estado = Long.valueOf(estado.toString());
        this.timestampCreated = ServerValue.TIMESTAMP;
    }

    public Profile(String nome, String sobrenome, String status, String email, Integer sexo, Integer cidade, Integer estado) {
        this.nome = nome;
        this.sobrenome = sobrenome;
        this.status = status;
        this.email = email;
        this.sexo = Long.valueOf(sexo.toString());
        this.cidade = Long.valueOf(cidade.toString());
        this.estado = Long.valueOf(estado.toString());
        this.timestampCreated = ServerValue.TIMESTAMP;
    }


}
