// Stand-in for Brigadier's Message: text a command error shows.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
