package fi.elratix.plugin;

public enum LoadState2
    {
    NotStarted, Started, Finished;
    }
