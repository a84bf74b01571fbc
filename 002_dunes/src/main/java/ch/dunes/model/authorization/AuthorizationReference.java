package ch.dunes.model.authorization;

import ch.dunes.model.AlreadyRegisteredException;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.dunes.DunesObject;

/**
 * Links an authorization element to one object: the object of type returnType whose id is the
 * relation name.
 */
public class AuthorizationReference extends DunesObject {

    private static final long serialVersionUID = 1L;

    private String authorizationElementId;

    /**
     * Id of the referenced object; compared to the asked id with case-sensitive equals.
     */
    private String relationName;

    private String returnType;

    public AuthorizationReference() {
        super();
    }

    public AuthorizationReference(IVSOFactory factory, String id) {
        super(id);
        try {
            // A constructor can not declare the checked exception, so a second registration
            // surfaces as IllegalStateException.
            register(factory);
        } catch (AlreadyRegisteredException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getAuthorizationElementId() {
        return authorizationElementId;
    }

    public void setAuthorizationElementId(String authorizationElementId) {
        this.authorizationElementId = authorizationElementId;
    }

    public String getRelationName() {
        return relationName;
    }

    public void setRelationName(String relationName) {
        this.relationName = relationName;
    }

    public String getReturnType() {
        return returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }
}
