/*
 * c++_shared.c - STAND-IN for libc++_shared.so, the C++ runtime that Android apps ship next to
 * native libraries built with the NDK. NativeAPIImpl calls System.loadLibrary("c++_shared") after
 * loading hdmmapcore; the stand-in engine is plain C and needs no C++ runtime, so this library is
 * deliberately empty and exists only so that the load succeeds.
 */
typedef int hdm_cxx_shared_stand_in_is_empty;
