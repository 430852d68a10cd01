/*
 * Contract for objects whose name can be read and replaced.
 */
package mibevia.interfaces;

public interface hasName {
    public abstract String getObjName();
    public abstract void setObjName(String name);
}
