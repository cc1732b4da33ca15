package app.protocol;

/**
 * Slot 24, code '4','3', two data bytes, default decode.
 */
class Command24 extends CommandDecoder.Command {
    Command24(CommandDecoder outer, char a, char b, int c) {
        outer.super(a,b,c);
    }
}
