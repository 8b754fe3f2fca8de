/*
 * Maps each enumerated git ref to its BranchInfo. load fills the map once through a
 * BranchEnumerator whose collector writes into it, and the getters then query it by ref.
 */
package lannolin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BranchInfoMap {
    private final Map bindings;

    public static BranchInfoMap empty() {
        return new BranchInfoMap(new HashMap());
    }

    public static BranchInfoMap load(GitRepository repository, SvnRemoteName remote, ProgressCallback pl) throws CommandException {
        Map bindings = new HashMap();
        BranchEnumerator branchEnumerator = new BranchEnumerator(repository);
        branchEnumerator.setNeedsSession(false);
        // HEAD is collected so that getBranches can return it when asked.
        branchEnumerator.setIncludeDefaultRef(true);
        // A null remote lets refs of every SVN remote through.
        branchEnumerator.setRemote(remote);
        branchEnumerator.setListener(new BranchInfoCollector(repository, bindings));
        branchEnumerator.run(pl);
        return new BranchInfoMap(bindings);
    }

    private BranchInfoMap(Map bindings) {
        this.bindings = bindings;
    }

    public Set getBranches(boolean includeDefault) {
        // Returns a copy, so removing HEAD or a caller's later changes leave the stored map
        // untouched.
        Set branchNames = new HashSet(bindings.keySet());
        if (!includeDefault) {
            branchNames.remove(GitRef.HEAD);
        }
        return branchNames;
    }

    public GitRef getMappedRef(GitRef branch) {
        BranchInfo remote = (BranchInfo) bindings.get(branch);
        // An unknown ref gives null here and in getRemote, and false in isTracking.
        return remote != null ? remote.mappedRef : null;
    }

    public SvnRemoteName getRemote(GitRef branch) {
        BranchInfo remote = (BranchInfo) bindings.get(branch);
        return remote != null ? remote.remote : null;
    }

    public boolean isTracking(GitRef branch) {
        BranchInfo remote = (BranchInfo) bindings.get(branch);
        return remote != null && remote.tracking;
    }

}
