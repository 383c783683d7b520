package unnamed;

import com.ixlara.ecat.core.data.domainentities.BaseEntity;

/**
 * Base of the view models that format one entity for display. Subclasses cast entity to their
 * own type.
 */
public class BaseEntityViewModel {

    /** The entity shown; may be null. */
    public BaseEntity entity;

    public BaseEntityViewModel(BaseEntity entity) {
        this.entity = entity;
    }

}
