// Plain stand-in of the host platform, not its real class: only what the helpers call and the host sets up.
package atg.adapter.secure;

import atg.repository.Repository;

/**
 * A secured repository wrapping another one.
 */
public class GenericSecuredRepository implements Repository {

    Repository mRepository;

    public GenericSecuredRepository (Repository pRepository) {
        mRepository = pRepository;
    }

    /** The wrapped repository. */
    public Repository getRepository () {
        return mRepository;
    }
}
