/* Stand-in for the STLport C++ runtime (libstlport_shared) that WatchLog is loaded after:
   nothing links against it here, so it only has to load. */
int stlport_standin_loaded = 1;
