/*
 * Holds fixed label arrays and one timeout as public statics; the timeout is not final, so any
 * code can change it. LocationSaveForm logs yesNoOptions[0] as the "Completed" value when a save
 * is accepted and yesNoOptions[1] when it is cancelled.
 */
package unnamed;

// String tables and configuration
public final class StringTables {
    // 10 minutes
    public static long timeoutMs = 600000L;
    
    // Yes/No options
    public static final String[] yesNoOptions = {"Yes", "No"};
    
    // Source types
    public static final String[] sourceOptions = {"Me", "Addr", "Buddy", "Locat"};
    
    // Map source options
    public static final String[] mapSourceOptions = {"From map", "From item"};
    
    /**
     * The three message action labels. These arrays are final references, but their elements can
     * still be reassigned by any code.
     */
    public static final String[] messageActions = {"New", "Reply", "Forward"};
    
    // Help sections
    public static final String[] helpSections = {"Map", "Friends", "Location", "Profile", "Messages", "Settings"};
    
    // Help topics
    public static final String[] helpTopics = {
        "WhatIsNulaz", 
        "SecurityPopup", 
        "NetworkError", 
        "Minimizing", 
        "Accuracy", 
        "Privacy", 
        "MoreQuestions"
    };
    
    // Login choices
    public static final String[] loginChoices = {"Guest", "KeepGuest", "Login", "Create"};
    
    // Social networks
    public static final String[] socialNetworks = {"Facebook", "Twitter", "Hyves"};
    
    // Menu items
    public static final String[] menuItems = {"Friends", "Map", "Locations", "Messages", "Profile", "Settings", "Help"};
    
    // Location types
    public static final String[] locationTypes = {"Myself", "Location"};
    
    // Privacy levels
    public static final String[] privacyLevels = {"Undercover", "Public", "Private"};
    
    // Visibility options
    public static final String[] visibilityLevels = {"Everybody", "Friends", "Nobody"};
    
    // Desktop/page identifiers
    public static final String[] desktopPages = {
        "Friends", "Locations", "Messages", "Settings", 
        "Map", "Help", "SearchResults", "Desktop"
    };
}
