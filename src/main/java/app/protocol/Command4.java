package app.protocol;

/**
 * Slot 4, code '4','5', one data byte; second output byte is 0.
 */
class Command4 extends CommandDecoder.Command {

    Command4(CommandDecoder outer, char a, char b, int c) {
        outer.super(a,b,c);
    }
}
