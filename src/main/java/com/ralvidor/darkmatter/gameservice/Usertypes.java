/*
 * Keeps one shared set of user type strings: dynamic types read from the manifest under
 * qa/usertypes/values and changed at runtime, plus server types supplied from outside. initialize
 * replaces both lists and then loads values, method and allowOverride from the manifest. The
 * allowOverride flag gates every add, remove and method change, though clearAllUserTypes ignores
 * it. Dynamic types are appended to request URLs, and getUserTypesAll merges both lists according
 * to the method.
 */
package com.ralvidor.darkmatter.gameservice;

import com.google.gson.reflect.TypeToken;
import com.ralvidor.darkmatter.DarkMatterErrorCode;
import com.ralvidor.darkmatter.DarkMatterErrorService;
import com.ralvidor.darkmatter.NativeUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Usertypes implements IUsertypes
{
    /**
     * Created lazily by getInstance; reset drops it, so the next getInstance builds an instance
     * with default lists, Override and allowOverride true.
     */
    static Usertypes _instance = null;

    // Manifest Keys

    private static final String USERTYPES_PREFS_KEY = "Ralvidor.Libraries.DarkMatter.Manifest.UserTypes";

    /**
     * These keys form the manifest path qa, then usertypes, then values, method or allowOverride.
     */
    private static final String QA_MF_KEY = "qa";
    private static final String QA_USERTYPES_KEY = "usertypes";
    private static final String QA_USERTYPES_VALUES_KEY = "values";
    private static final String QA_USERTYPES_METHOD_KEY = "method";
    private static final String QA_USERTYPES_ALLOWOVERRIDE_KEY = "allowOverride";

    // Members

    private boolean _initialized;

    private IManifest _manifest;

    // List of usertypes defined dynamically
    // initialized by manifest
    private List<String> _userTypesDynamic = new ArrayList<>();

    // List of usertypes defined by server
    private List<String> _userTypesServer = new ArrayList<>();

    // Method if both dynamic and server usertypes are defined.
    private UsertypeMethod _userTypesMethod = UsertypeMethod.Override;

    // Whether user types are allowed to override server user types
    // initialized by manifest
    private boolean _usertypesAllowOverride = true;

    private Usertypes(){
    }

    public static IUsertypes getInstance(){
        if(_instance == null)
        {
            _instance = new Usertypes();
        }
        return _instance;
    }

    public static void reset(){
        _instance = null;
    }

    public boolean isInitialized()
    {
        return _initialized;
    }

    public void preInitialize(){
        // NO UNITS REQUIRED AT THIS TIME
    }


    @Override
    public void initialize()
    {
        initialize(manifest.getInstance());
    }

    @Override
    public void initialize(IManifest manifest)
    {
        // Check Dependency Initializations
        if (manifest == null)
        {
            // A null manifest throws before any state changes, so _initialized and both lists keep
            // their previous values.
            throw DarkMatterErrorService.getInstance().error(DarkMatterErrorCode.DependenciesNull.toString());
        }

        // Fresh lists mean that initializing again discards server types set earlier and any
        // dynamic types added at runtime.
        _userTypesServer = new ArrayList<>();
        _userTypesDynamic = new ArrayList<>();

        _manifest = manifest;

        updateValuesFromManifest(_manifest);

        _initialized = true;
    }

    @Override
    public String addUsertypesToRequestURL(String url)
    {
        // A null or empty url is returned unchanged, and so is any url when there are no dynamic
        // types.
        if(!NativeUtilities.isNullOrEmpty(url))
        {
            // Append Usertypes to Url and return it.

            if(_userTypesDynamic != null && _userTypesDynamic.size() > 0)
            {
                for(String type : _userTypesDynamic)
                {
                    // Example: dynamic [a, b] appends "&usertypes[]=a&usertypes[]=b", and then
                    // "&method=" with the method's string form.
                    url += "&usertypes[]=" + type;
                }
                url += "&method=" + _userTypesMethod.toString();
            }
        }

        return url;
    }

    @Override
    public void updateValuesFromManifest(IManifest manifest)
    {
        if(manifest != null)
        {
            // Runtime additions are dropped here, so the dynamic list stays empty when the
            // manifest has no values entry.
            _userTypesDynamic.clear();

            List<String> typesList = manifest.getValue(new TypeToken<List<String>>() {}.getType(),
                    null, QA_MF_KEY, QA_USERTYPES_KEY, QA_USERTYPES_VALUES_KEY);

            if(typesList != null)
            {
                // The manifest's list object itself becomes the dynamic list, so later add and
                // remove calls change that list directly.
                _userTypesDynamic = typesList;
            }

            // When the key is missing, the method falls back to Override and allowOverride falls
            // back to true.
            _userTypesMethod = manifest.getValue(UsertypeMethod.class, UsertypeMethod.Override, QA_MF_KEY, QA_USERTYPES_KEY, QA_USERTYPES_METHOD_KEY);
            _usertypesAllowOverride = manifest.getValue(Boolean.class, true, QA_MF_KEY, QA_USERTYPES_KEY, QA_USERTYPES_ALLOWOVERRIDE_KEY);
        }
    }

    @Override
    public List<String> getUserTypesDynamic()
    {
        // Read-only view of the current list; add and remove calls on this class still show
        // through it until the list object is replaced.
        return Collections.unmodifiableList(_userTypesDynamic);
    }

    @Override
    public List<String> getUserTypesServer()
    {
        return Collections.unmodifiableList(_userTypesServer);
    }

    @Override
    public List<String> getUserTypesAll() {
        // Server types come first. Dynamic types not already present follow with Additive, or
        // when there are no server types. Example: server [a, b] and dynamic [b, c] give [a, b, c]
        // with Additive and [a, b] with Override.
        List<String> allUsertypes = new ArrayList<>(_userTypesServer.size() + _userTypesDynamic.size());
        allUsertypes.addAll(_userTypesServer);

        if (_userTypesMethod == UsertypeMethod.Additive || _userTypesServer.isEmpty()) {
            for (String type : _userTypesDynamic) {
                if (!allUsertypes.contains(type)) {
                    allUsertypes.add(type);
                }
            }
        }

        return Collections.unmodifiableList(allUsertypes);
    }

    @Override
    public void setServerUserTypes(List<String> ut)
    {
        // Stored as given, without copying; it must not be null, because getUserTypesServer and
        // getUserTypesAll both dereference it.
        _userTypesServer = ut;
    }

    @Override
    public boolean addUserType(String ut)
    {
        // False also when the string is null or empty, or when allowOverride is off.
        boolean success = false;

        // Returns false for a type that is already present, without adding it twice.
        if(!NativeUtilities.isNullOrEmpty(ut) && _usertypesAllowOverride)
        {
            if(!_userTypesDynamic.contains(ut))
            {
                _userTypesDynamic.add(ut);

                success = true;
            }
        }

        return success;
    }

    @Override
    public boolean addUserType(List<String> utList)
    {
        boolean success = false;

        if(_usertypesAllowOverride && utList != null)
        {
            for(String type : utList)
            {
                addUserType(type);
            }

            // Reports true whenever overriding is allowed and the list is non-null, even if every
            // element was skipped as empty or already present.
            success = true;
        }

        return success;
    }

    @Override
    public boolean removeUserType(String ut)
    {
        boolean success = false;

        // A null or empty string, or allowOverride set to false, leaves the list untouched and
        // reports false.
        if(!NativeUtilities.isNullOrEmpty(ut) && _usertypesAllowOverride)
        {
            // Removing a type that is not present reports false.
            success = _userTypesDynamic.remove(ut);
        }

        return success;
    }

    @Override
    public boolean removeUserType(List<String> utList)
    {
        boolean success = false;

        if(_usertypesAllowOverride && utList != null)
        {
            for(String type : utList)
            {
                removeUserType(type);
            }

            // True under the same conditions as the bulk add, whether or not any element was
            // actually present.
            success = true;
        }

        return success;
    }

    @Override
    public void clearAllUserTypes()
    {
        // Not gated by allowOverride, so it empties the dynamic list even when adds and removes
        // are refused.
        _userTypesDynamic.clear();
    }

    @Override
    public UsertypeMethod getUsertypeMethod()
    {
        return _userTypesMethod;
    }

    @Override
    public boolean setUserTypeMethod(UsertypeMethod type)
    {
        boolean success = true;

        if(_usertypesAllowOverride)
        {
            _userTypesMethod = type;
        }
        else
        {
            // When overriding is disallowed, the current method is kept and the caller gets false.
            success = false;
        }

        return success;
    }
}
