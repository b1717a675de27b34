// Plain stand-in of the host platform, not its real class: only what the helpers call and the host sets up.
package atg.repository;

/**
 * A repository of items.
 */
public interface Repository {
}
