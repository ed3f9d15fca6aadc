// Stand-in for com.mojang.brigadier.exceptions.CommandExceptionType (Brigadier): marker of an error kind.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
