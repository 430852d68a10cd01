/*
 * Pairs a name with an owning credential and a list of resources, and serves as one per-user entry
 * in a SecuredResource's serverResources. getResourceByName compares names with Objects.equals, so
 * a null name matches a resource whose name is null instead of throwing, and the first match in
 * insertion order wins.
 */
package mibevia.ui.workers.user;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class UserBaseResource implements Serializable {

    int resourceType;
    String name;
    UserCredential prinicipal;
    List<BaseResource> resources = new ArrayList();

    public UserBaseResource(String name) {
        this.name = name;
        resources = new ArrayList();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<BaseResource> getResources() {
        return resources;
    }

    public void setResources(List<BaseResource> resources) {
        this.resources = resources;
    }

    public void addResource(BaseResource res) {
        this.resources.add(res);
    }

    public UserCredential getPrinicipal() {
        return prinicipal;
    }

    public void setPrinicipal(UserCredential prinicipal) {
        this.prinicipal = prinicipal;
    }
    
    public BaseResource getResourceByName(String msgbody) {
         
        for (BaseResource roomiter : resources) {
            if (Objects.equals(roomiter.getName(), msgbody)) {
                return roomiter;
            }
        }
        
        return null;
    }
}
