package ch.dunes.model.ar;

import ch.dunes.model.IModelObject;

/**
 * An object that carries access rights (workflows, actions, categories, packages, tasks...).
 */
public interface IAccessRightsOwner extends IModelObject {
}
