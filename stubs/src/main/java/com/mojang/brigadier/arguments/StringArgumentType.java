// Stand-in for the host: Brigadier's string argument; word() takes one unquoted word.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String word) throws CommandSyntaxException {
        // An unquoted word holds only letters, digits and _ - . +
        if (!word.matches("[0-9A-Za-z_.+-]+")) throw new CommandSyntaxException("Mot invalide : " + word);
        return word;
    }
}
